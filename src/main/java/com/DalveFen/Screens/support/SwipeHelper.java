package com.DalveFen.Screens.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Swipe a row to the left to reveal buttons under it ({@link UnderlayButton}); a tap on a button
 * calls its listener with the row's adapter position, a tap elsewhere closes the row.
 * Attaches itself to the RecyclerView; subclasses only say which buttons a row has.
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

    private static final int BUTTON_WIDTH_DP = 80;

    private final Context context;
    private final RecyclerView recyclerView;
    private final int buttonWidth;
    private final Map<Integer, List<UnderlayButton>> buttonsBuffer = new HashMap<>();
    private List<UnderlayButton> buttons = new ArrayList<>();
    private int swipedPos = -1;
    private float swipeThreshold = 0.5f;

    private final GestureDetector gestureDetector;

    public SwipeHelper(Context context, RecyclerView recyclerView) {
        super(0, ItemTouchHelper.LEFT);
        this.context = context;
        this.recyclerView = recyclerView;
        this.buttonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUTTON_WIDTH_DP,
                context.getResources().getDisplayMetrics());
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (UnderlayButton button : buttons) {
                    if (button.onClick(e.getX(), e.getY())) {
                        break;
                    }
                }
                recoverSwipedItem();
                return true;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (swipedPos < 0) {
                    return false;
                }
                RecyclerView.ViewHolder swipedHolder = rv.findViewHolderForAdapterPosition(swipedPos);
                if (swipedHolder == null) {
                    recoverSwipedItem();
                    return false;
                }
                Rect rowRect = new Rect();
                swipedHolder.itemView.getHitRect(rowRect);
                if (e.getY() > rowRect.top && e.getY() < rowRect.bottom) {
                    gestureDetector.onTouchEvent(e);
                } else if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    recoverSwipedItem();
                }
                return false;
            }
        });
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    /**
     * Adds the buttons shown under the swiped row.
     */
    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    @Override
    public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        List<UnderlayButton> rowButtons = new ArrayList<>();
        instantiateUnderlayButton(viewHolder, rowButtons);
        if (rowButtons.isEmpty()) {
            return 0;
        }
        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getBindingAdapterPosition();
        List<UnderlayButton> rowButtons = getButtons(viewHolder);
        if (swipedPos != pos) {
            recoverSwipedItem();
        }
        swipedPos = pos;
        buttons = rowButtons;
        // A swiped row stays open: it cannot be swiped further.
        swipeThreshold = 0.5f * buttons.size() * buttonWidth;
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return swipeThreshold;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return 0.1f * defaultValue;
    }

    @Override
    public float getSwipeVelocityThreshold(float defaultValue) {
        return 5.0f * defaultValue;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int pos = viewHolder.getBindingAdapterPosition();
        float translationX = dX;
        View itemView = viewHolder.itemView;
        if (pos < 0) {
            return;
        }
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            List<UnderlayButton> rowButtons = getButtons(viewHolder);
            translationX = dX * rowButtons.size() * buttonWidth / itemView.getWidth();
            drawButtons(c, itemView, rowButtons, pos, translationX);
        }
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    /** Buttons of the row being swiped or open, made once per swipe. */
    private List<UnderlayButton> getButtons(RecyclerView.ViewHolder viewHolder) {
        int pos = viewHolder.getBindingAdapterPosition();
        if (pos == swipedPos) {
            return buttons;
        }
        List<UnderlayButton> rowButtons = buttonsBuffer.get(pos);
        if (rowButtons == null) {
            rowButtons = new ArrayList<>();
            instantiateUnderlayButton(viewHolder, rowButtons);
            buttonsBuffer.put(pos, rowButtons);
        }
        return rowButtons;
    }

    /** Puts the swiped row back in place. */
    private void recoverSwipedItem() {
        int pos = swipedPos;
        swipedPos = -1;
        buttons = new ArrayList<>();
        buttonsBuffer.clear();
        swipeThreshold = 0.5f;
        if (pos >= 0 && recyclerView.getAdapter() != null && pos < recyclerView.getAdapter().getItemCount()) {
            recyclerView.getAdapter().notifyItemChanged(pos);
        }
    }

    private void drawButtons(Canvas c, View itemView, List<UnderlayButton> rowButtons, int pos, float dX) {
        float right = itemView.getRight();
        float width = -1 * dX / rowButtons.size();
        for (UnderlayButton button : rowButtons) {
            float left = right - width;
            button.draw(context, c, new RectF(left, itemView.getTop(), right, itemView.getBottom()), pos);
            right = left;
        }
    }

    /**
     * Listener of an {@link UnderlayButton}.
     */
    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    /**
     * A button drawn under a swiped row: a coloured box with an optional icon and a text.
     */
    public static class UnderlayButton {
        private final String text;
        private final int imageResId;
        private final int color;
        private final UnderlayButtonClickListener clickListener;
        private int pos;
        private RectF clickRegion;

        public UnderlayButton(String text, int imageResId, int color, UnderlayButtonClickListener clickListener) {
            this.text = text;
            this.imageResId = imageResId;
            this.color = color;
            this.clickListener = clickListener;
        }

        boolean onClick(float x, float y) {
            if (clickRegion != null && clickRegion.contains(x, y)) {
                clickListener.onClick(pos);
                return true;
            }
            return false;
        }

        void draw(Context context, Canvas c, RectF rect, int pos) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            c.drawRect(rect, paint);

            paint.setColor(Color.WHITE);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                    context.getResources().getDisplayMetrics()));
            paint.setTextAlign(Paint.Align.CENTER);
            Rect textBounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), textBounds);
            float textY = rect.centerY() + textBounds.height() / 2f;

            Drawable icon = imageResId != 0 ? ContextCompat.getDrawable(context, imageResId) : null;
            if (icon != null) {
                int size = (int) Math.min(rect.width(), rect.height()) / 3;
                int iconLeft = (int) (rect.centerX() - size / 2f);
                int iconTop = (int) (rect.centerY() - size - textBounds.height() / 2f);
                icon.setBounds(iconLeft, iconTop, iconLeft + size, iconTop + size);
                icon.draw(c);
                textY = iconTop + size + textBounds.height() * 1.5f;
            }
            c.drawText(text, rect.centerX(), textY, paint);

            clickRegion = rect;
            this.pos = pos;
        }
    }
}
