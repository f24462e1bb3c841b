// Stand-in for andexert's ExpandableLayoutListView: a ListView where a row click opens that row's ExpandableLayoutItem and closes the others.
package com.andexert.expandablelayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ExpandableLayoutListView extends ListView {
    public ExpandableLayoutListView(Context context) {
        super(context);
    }

    public ExpandableLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableLayoutListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        ExpandableLayoutItem item = find(view);
        if (item != null) {
            boolean open = !item.isOpened();
            for (int i = 0; i < getChildCount(); i++) {
                ExpandableLayoutItem other = find(getChildAt(i));
                if (other != null && other != item) other.hide();
            }
            if (open) item.show();
            else item.hide();
        }
        return super.performItemClick(view, position, id);
    }

    private static ExpandableLayoutItem find(View row) {
        if (row instanceof ExpandableLayoutItem) return (ExpandableLayoutItem) row;
        View v = row == null ? null : row.findViewWithTag(ExpandableLayoutItem.class.getName());
        return v instanceof ExpandableLayoutItem ? (ExpandableLayoutItem) v : null;
    }
}
