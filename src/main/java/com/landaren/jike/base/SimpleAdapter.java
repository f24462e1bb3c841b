/*
 * Keeps the list it is given as is and answers count, item and id from it.
 */
package com.landaren.jike.base;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter over a list; subclasses only write getView.
 */
public abstract class SimpleAdapter<T> extends BaseAdapter {
    protected List<T> mList;

    public SimpleAdapter(List<T> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
