/*
 * A RecyclerView whose height is limited to 180 dip, converted by Utility. The three constructors
 * only pass their arguments through to RecyclerView.
 */
package com.DalveFen.Screens.support;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class MyRecycleVIew extends RecyclerView {
    public MyRecycleVIew(Context context) {
        super(context);
    }

    public MyRecycleVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecycleVIew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The second measure pass replaces the first, using AT_MOST 180 dip. The list can be
        // shorter than that but never taller, whatever height the parent offered.
        int heightSpec = MeasureSpec.makeMeasureSpec(Utility.getDimensionInDipUnit(180, getContext()),
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
