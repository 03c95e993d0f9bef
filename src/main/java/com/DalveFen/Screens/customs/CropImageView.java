package com.DalveFen.Screens.customs;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.edmodo.cropper.cropwindow.CropOverlayView;

/**
 * The cropper view ImageCropper was written against: edmodo's CropImageView (the served
 * com.edmodo:cropper 1.0.1) plus the two members of the fork the app used, showing/hiding the
 * crop window and handing back the bitmap currently shown (after rotations).
 */
public class CropImageView extends com.edmodo.cropper.CropImageView {

    /** The bitmap currently shown (rotateImage() sets the rotated copy through setImageBitmap). */
    private Bitmap imageBitmap;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        imageBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /**
     * Shows or hides the crop window drawn over the image.
     *
     * @param visibility {@link View#VISIBLE}, {@link View#INVISIBLE} or {@link View#GONE}
     */
    public void setOverlayVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CropOverlayView) {
                child.setVisibility(visibility);
            }
        }
    }

    /**
     * @return the bitmap currently shown
     */
    public Bitmap getImageBitmap() {
        return imageBitmap;
    }
}
