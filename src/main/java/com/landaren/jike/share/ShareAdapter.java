/*
 * Fills a list or grid with share targets, each row showing one ListData's icon and text, and
 * reuses recycled row views through a ViewHolder kept in the view's tag.
 */
package com.landaren.jike.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;

import java.util.ArrayList;

/**
 * Share-target grid: one icon with its label per ListData.
 */
public class ShareAdapter extends ListBaseAdapter<ListData> {

    public ShareAdapter(Context context, ArrayList<ListData> datas, int resource) {
        super(context, resource);
        // Adds the given items to the adapter's own list, so later changes to the passed list are
        // not seen.
        mListData.addAll(datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated against the parent for its layout params but not attached, since the
            // AdapterView adds the row itself; the holder lookups then run once per new row.
            convertView = mInflater.inflate(mResource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.share_icon = (ImageView) convertView.findViewById(R.id.share_icon);
            viewHolder.share_text = (TextView) convertView.findViewById(R.id.share_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ListData data = mListData.get(position);
        viewHolder.share_icon.setImageDrawable(data.icon);
        viewHolder.share_text.setText(data.text);
        return convertView;
    }

    static class ViewHolder {
        ImageView share_icon;
        TextView share_text;
    }
}
