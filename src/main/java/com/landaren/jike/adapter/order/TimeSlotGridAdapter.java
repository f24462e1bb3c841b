/*
 * Shows a grid of time-slot labels, each drawn as a centred text cell whose colours mark whether
 * the slot is enabled. putItems supplies the labels and triggers the refresh, while setEnableList
 * supplies a parallel list of flags that getView reads by the same position, so the flag list must
 * be at least as long as the label list.
 */
package com.landaren.jike.adapter.order;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.util.MetricUtil;

import java.util.ArrayList;

public class TimeSlotGridAdapter extends BaseAdapter{

    private Context mContext;
    private ArrayList<String> mDatas;
    private ArrayList<Boolean> mEnableList;

    public TimeSlotGridAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // A label list that was never set gives an empty grid instead of dereferencing null.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call instead of reusing convertView, sized to the full
        // width and 45dp tall in pixels.
        TextView textView = new TextView(mContext);
        textView.setText(mDatas.get(position));
        textView.setGravity(Gravity.CENTER);
        AbsListView.LayoutParams params;
        params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MetricUtil.getInstance().dp2px(45));

        textView.setLayoutParams(params);
        // Enabled slots get a white background with strong black text; disabled slots get the home
        // background with grey text.
        textView.setBackgroundColor(mContext.getResources().getColor(mEnableList.get(position)?
                R.color.white : R.color.home_bg));
        textView.setTextColor(mContext.getResources().getColor(mEnableList.get(position)?
                R.color.strong_black : R.color.color_c7d1d6));
        return textView;
    }

    public void putItems(ArrayList<String> datas) {
        if (datas == null) {
            return;
        }
        mDatas = datas;
        notifyDataSetChanged();
    }

    public void setEnableList(ArrayList<Boolean> enableList) {
        // No refresh happens here, so set the flags before calling putItems, whose
        // notifyDataSetChanged then redraws with them.
        if (enableList == null) return;
        mEnableList = enableList;
    }

}
