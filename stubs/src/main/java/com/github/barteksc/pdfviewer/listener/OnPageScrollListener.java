// Stand-in for com.github.barteksc.pdfviewer.listener.OnPageScrollListener (AndroidPdfViewer), which no registry
// reachable from this build serves.
package com.github.barteksc.pdfviewer.listener;

/** Called when the document is scrolled. */
public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset);
}
