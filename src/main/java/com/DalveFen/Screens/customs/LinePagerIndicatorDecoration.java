package com.DalveFen.Screens.customs;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Page indicator for a horizontal, paging RecyclerView: one short line per item along the bottom,
 * the current one highlighted (following the scroll).
 */
public class LinePagerIndicatorDecoration extends RecyclerView.ItemDecoration {

    private static final float DP = Resources.getSystem().getDisplayMetrics().density;

    private static final int COLOR_ACTIVE = 0xFFFFFFFF;
    private static final int COLOR_INACTIVE = 0x66FFFFFF;

    /** Height of the space under the items that holds the indicator. */
    private final int indicatorHeight = (int) (DP * 16);
    private final float indicatorStrokeWidth = DP * 2;
    private final float indicatorItemLength = DP * 16;
    private final float indicatorItemPadding = DP * 4;

    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinePagerIndicatorDecoration() {
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(indicatorStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter == null || adapter.getItemCount() <= 1) {
            return;
        }
        int itemCount = adapter.getItemCount();

        float totalLength = indicatorItemLength * itemCount + indicatorItemPadding * (itemCount - 1);
        float indicatorStartX = (parent.getWidth() - totalLength) / 2f;
        float indicatorPosY = parent.getHeight() - indicatorHeight / 2f;

        paint.setColor(COLOR_INACTIVE);
        float start = indicatorStartX;
        for (int i = 0; i < itemCount; i++) {
            c.drawLine(start, indicatorPosY, start + indicatorItemLength, indicatorPosY, paint);
            start += indicatorItemLength + indicatorItemPadding;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int activePosition = layoutManager == null ? RecyclerView.NO_POSITION : layoutManager.findFirstVisibleItemPosition();
        if (activePosition == RecyclerView.NO_POSITION) {
            return;
        }
        View activeChild = layoutManager.findViewByPosition(activePosition);
        float progress = activeChild == null || activeChild.getWidth() == 0 ? 0
                : interpolator.getInterpolation(-activeChild.getLeft() / (float) activeChild.getWidth());
        drawHighlight(c, indicatorStartX, indicatorPosY, activePosition, progress, itemCount);
    }

    private void drawHighlight(Canvas c, float indicatorStartX, float indicatorPosY, int highlightPosition,
                               float progress, int itemCount) {
        paint.setColor(COLOR_ACTIVE);
        float itemWidth = indicatorItemLength + indicatorItemPadding;
        float highlightStart = indicatorStartX + itemWidth * highlightPosition;
        if (progress == 0f || highlightPosition == itemCount - 1) {
            c.drawLine(highlightStart, indicatorPosY, highlightStart + indicatorItemLength, indicatorPosY, paint);
        } else {
            // The highlight slides from the current line to the next one.
            float partialLength = indicatorItemLength * progress;
            c.drawLine(highlightStart + partialLength, indicatorPosY, highlightStart + indicatorItemLength, indicatorPosY, paint);
            float nextStart = highlightStart + itemWidth;
            c.drawLine(nextStart, indicatorPosY, nextStart + partialLength, indicatorPosY, paint);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = indicatorHeight;
    }
}
