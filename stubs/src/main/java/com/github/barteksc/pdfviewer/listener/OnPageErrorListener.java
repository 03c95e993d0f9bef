// Stand-in for com.github.barteksc.pdfviewer.listener.OnPageErrorListener (AndroidPdfViewer), which no registry
// reachable from this build serves.
package com.github.barteksc.pdfviewer.listener;

/** Called when a page cannot be rendered. */
public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
