// Stand-in for andexert's ExpandableLayoutItem: a vertical layout whose first child is the header and the rest the content, shown on demand.
package com.andexert.expandablelayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Header and content here come only from child order and switch at once; the library's item builds
 * them from its own layout attributes and animates opening and closing.
 */
public class ExpandableLayoutItem extends LinearLayout {
    private boolean opened;

    public ExpandableLayoutItem(Context context) {
        this(context, null);
    }

    public ExpandableLayoutItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setTag(ExpandableLayoutItem.class.getName());
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (indexOfChild(child) > 0) child.setVisibility(opened ? VISIBLE : GONE);
    }

    public boolean isOpened() {
        return opened;
    }

    public void show() {
        setOpened(true);
    }

    public void hide() {
        setOpened(false);
    }

    private void setOpened(boolean open) {
        opened = open;
        for (int i = 1; i < getChildCount(); i++) getChildAt(i).setVisibility(open ? VISIBLE : GONE);
    }
}
