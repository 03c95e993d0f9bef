// Stand-in for com.github.barteksc.pdfviewer.scroll.ScrollHandle (AndroidPdfViewer), which no registry
// reachable from this build serves. The stand-in viewer draws no scroll handle, so it has no members.
package com.github.barteksc.pdfviewer.scroll;

/** A scroll handle of the viewer. */
public interface ScrollHandle {
}
