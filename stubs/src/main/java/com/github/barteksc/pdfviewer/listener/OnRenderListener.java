// Stand-in for com.github.barteksc.pdfviewer.listener.OnRenderListener (AndroidPdfViewer), which no registry
// reachable from this build serves.
package com.github.barteksc.pdfviewer.listener;

/** Called when the document has been rendered for the first time. */
public interface OnRenderListener {
    void onInitiallyRendered(int nbPages);
}
