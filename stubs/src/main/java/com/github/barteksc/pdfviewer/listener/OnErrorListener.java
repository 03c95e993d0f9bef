// Stand-in for com.github.barteksc.pdfviewer.listener.OnErrorListener (AndroidPdfViewer), which no registry
// reachable from this build serves.
package com.github.barteksc.pdfviewer.listener;

/** Called when the document cannot be opened. */
public interface OnErrorListener {
    void onError(Throwable t);
}
