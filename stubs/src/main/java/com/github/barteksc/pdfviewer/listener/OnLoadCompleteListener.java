// Stand-in for com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener (AndroidPdfViewer), which no registry
// reachable from this build serves.
package com.github.barteksc.pdfviewer.listener;

/** Called once the document has been opened, with its number of pages. */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
