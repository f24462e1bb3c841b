/*
 * Base for list adapters that keep rows in an internal list filled by putItems, addItems and
 * addItem, each of which refreshes the view; subclasses inflate mResource in their own getView. A
 * read-more flag caps the reported count at five rows so a list can show a preview until expanded.
 */
package com.landaren.jike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类
 */
public class ListBaseAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected int mResource;
    protected LayoutInflater mInflater;
    protected List<T> mListData;
    /**
     * When true getCount reports 5 whatever the list holds.
     */
    protected boolean mReadMoreEnable = false;

    public ListBaseAdapter(Context context, int resource) {
        this.mContext = context;
        this.mResource = resource;
        mInflater = LayoutInflater.from(context);
        mListData = new ArrayList<>();
    }

    public void setReadMoreEnable(boolean enable) {
        mReadMoreEnable = enable;
        this.notifyDataSetChanged();
    }

    /**
     * Copies the given elements into the internal list; null just empties it. Fewer than six
     * items, e.g. five, turns read-more off so all five show, while six or more leaves the flag as
     * it was.
     */
    public void putItems(List<T> datas) {
        mListData.clear();
        if (datas != null) {
            mListData.addAll(datas);
        }
        if (datas == null || datas.size() < 6) {
            mReadMoreEnable = false;
        }
        this.notifyDataSetChanged();
    }

    public void addItems(List<T> datas) {
        // A null list throws from addAll, unlike putItems.
        mListData.addAll(datas);
        this.notifyDataSetChanged();
    }

    public void addItem(T data) {
        mListData.add(data);
        this.notifyDataSetChanged();
    }

    /**
     * Empties without notifying, so the view keeps old rows until the next refresh.
     */
    public void clear() {
        mListData.clear();
    }

    @Override
    public int getCount() {
        // Checked before the data size, so with read-more on and only three rows the count is
        // still 5.
        if (mReadMoreEnable) {
            return 5;
        } else if (mListData != null && mListData.size() > 0) {
            return mListData.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        Object data = null;
        try {
            // An out-of-range position is caught and gives null instead of throwing.
            data = mListData.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Returns the live list, so edits through it happen without notifyDataSetChanged.
     */
    public List<T> getList() {
        return mListData;
    }

}
