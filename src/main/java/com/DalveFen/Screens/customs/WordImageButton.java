package com.DalveFen.Screens.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * An image button that writes its content description over its image, so that a button that shows by
 * its image alone also reads as a word (the app's art is not in the repository: its images are plain shapes).
 * An image that stands for one state of the button (string "image_word_" + the drawable's name) brings its own word.
 */
public class WordImageButton extends AppCompatImageButton {

    /** The room the word is written in, found again at each draw (drawing happens on the main thread only). */
    private static final RectF WORD_ROOM = new RectF();

    private final Paint wordPaint;

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        wordPaint = wordPaint(this, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        imageWord(this, resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWord(this, wordPaint, canvas);
    }

    /** The paint the word is written with (dark, bold, small and centred); takes the word of the image set in the layout. */
    static Paint wordPaint(ImageView view, AttributeSet attrs) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF212121);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, view.getResources().getDisplayMetrics()));
        imageWord(view, attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0));
        return paint;
    }

    static void imageWord(ImageView view, int resId) {
        int word = resId == 0 ? 0 : view.getResources().getIdentifier("image_word_" + view.getResources().getResourceEntryName(resId),
                "string", view.getContext().getPackageName());
        if (word != 0) {
            view.setContentDescription(view.getResources().getString(word));
        }
    }

    /** Writes the word in the middle of the image, smaller where the image is too narrow for it, so that it stays on the shape. */
    static void drawWord(ImageView view, Paint paint, Canvas canvas) {
        if (view.getContentDescription() != null) {
            String word = view.getContentDescription().toString();
            RectF room = WORD_ROOM;
            room.set(0, 0, view.getWidth(), view.getHeight());
            if (view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() > 0) {
                room.set(view.getDrawable().getBounds());
                view.getImageMatrix().mapRect(room);
                room.offset(view.getPaddingLeft(), view.getPaddingTop());
            }
            float size = paint.getTextSize();
            paint.setTextSize(Math.min(size, size * room.width() * 0.85f / paint.measureText(word)));
            canvas.drawText(word, room.centerX(), room.centerY() - (paint.ascent() + paint.descent()) / 2f, paint);
            paint.setTextSize(size);
        }
    }
}
