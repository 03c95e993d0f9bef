// Stand-in for com.github.barteksc.pdfviewer.listener.OnTapListener (AndroidPdfViewer), which no registry
// reachable from this build serves.
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

/** Called on a single tap; returns true when it handled the tap. */
public interface OnTapListener {
    boolean onTap(MotionEvent e);
}
