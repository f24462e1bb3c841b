/*
 * An ExpandableListView whose adapter base animates the children of a newly expanded group. The
 * adapter marks a group when it expands. While the mark is there, each child row drawn for that
 * group unfolds from its top edge and fades in over 300 ms. Drawing the group's last child clears
 * the mark, and so does collapsing the group.
 */
package com.landaren.jike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.Set;

/**
 * ExpandableListView whose adapter (AnimatedExpandableListAdapter) grows the children of a group
 * in when the group is expanded.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Subclasses give their children through getRealChildView/getRealChildrenCount; the children
     * shown right after their group expands fade and unfold from the top.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
        private static final long DURATION = 300;
        /**
         * Groups whose children animate on their next draw; onGroupExpanded fills it, while the
         * last child drawn or onGroupCollapsed empties it.
         */
        private final Set<Integer> mExpanding = new HashSet<>();

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            // Every child checks the mark but only the last one removes it, so each row animates
            // once: with 3 children, rows 0 and 1 see the mark, row 2 removes it, and later
            // redraws do not animate.
            boolean animate = isLastChild ? mExpanding.remove(groupPosition) : mExpanding.contains(groupPosition);
            if (animate) {
                // A pivot at the top makes the row unfold downward from its upper edge.
                view.setPivotY(0);
                view.setScaleY(0f);
                view.setAlpha(0f);
                view.animate().scaleY(1f).alpha(1f).setDuration(DURATION).start();
            } else {
                // A recycled row may still be mid-animation.
                view.animate().cancel();
                // Cancelling leaves the values where the animation stopped, so both are set back
                // to full.
                view.setScaleY(1f);
                view.setAlpha(1f);
            }
            return view;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            mExpanding.add(groupPosition);
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
            mExpanding.remove(groupPosition);
        }
    }
}
