package com.DalveFen.Screens.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that the app uses as a button, writing its content description over its image as
 * {@link WordImageButton} does.
 */
public class WordImageView extends AppCompatImageView {

    private final Paint wordPaint;

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wordPaint = WordImageButton.wordPaint(this, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        WordImageButton.imageWord(this, resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        WordImageButton.drawWord(this, wordPaint, canvas);
    }
}
