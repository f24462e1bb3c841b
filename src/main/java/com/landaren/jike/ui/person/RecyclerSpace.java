package com.landaren.jike.ui.person;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts a fixed gap (in pixels) between the items of a vertical RecyclerView.
 */
public class RecyclerSpace extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public RecyclerSpace(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildLayoutPosition(view) > 0) {
            outRect.top = mSpace;
        }
    }
}
