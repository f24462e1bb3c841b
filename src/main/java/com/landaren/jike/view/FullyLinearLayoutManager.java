package com.landaren.jike.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * LinearLayoutManager that measures every item, so its RecyclerView takes the size of all of
 * them (a RecyclerView inside a ScrollView). Along the orientation the items are summed; across
 * it the largest one counts.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {
    private final Rect mInsets = new Rect();

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        boolean vertical = getOrientation() == VERTICAL;
        int along = 0, across = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            calculateItemDecorationsForChild(child, mInsets);
            int wExtra = lp.leftMargin + lp.rightMargin + mInsets.left + mInsets.right;
            int hExtra = lp.topMargin + lp.bottomMargin + mInsets.top + mInsets.bottom;
            child.measure(
                    getChildMeasureSpec(View.MeasureSpec.getSize(widthSpec), View.MeasureSpec.getMode(widthSpec),
                            getPaddingLeft() + getPaddingRight() + wExtra, lp.width, !vertical),
                    getChildMeasureSpec(View.MeasureSpec.getSize(heightSpec), View.MeasureSpec.getMode(heightSpec),
                            getPaddingTop() + getPaddingBottom() + hExtra, lp.height, vertical));
            int w = child.getMeasuredWidth() + wExtra;
            int h = child.getMeasuredHeight() + hExtra;
            along += vertical ? h : w;
            across = Math.max(across, vertical ? w : h);
            recycler.recycleView(child);
        }
        int width = (vertical ? across : along) + getPaddingLeft() + getPaddingRight();
        int height = (vertical ? along : across) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(chooseSize(widthSpec, width, getMinimumWidth()),
                chooseSize(heightSpec, height, getMinimumHeight()));
    }
}
