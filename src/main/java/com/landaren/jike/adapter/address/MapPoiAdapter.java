/*
 * Lists AMap POI search results. Each row shows the item's title in tv_title and its snippet in
 * tv_address, inflated from the layout resource given to the constructor.
 */
package com.landaren.jike.adapter.address;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;

/**
 * POI search results: the place name over its address.
 */
public class MapPoiAdapter extends ListBaseAdapter<PoiItem> {

    public MapPoiAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Views are looked up once per new row and kept in the tag, so recycled rows skip
            // findViewById.
            convertView = mInflater.inflate(mResource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // mListData and mInflater come from ListBaseAdapter, and position must be within
        // mListData.
        PoiItem poiItem = mListData.get(position);
        viewHolder.tv_title.setText(poiItem.getTitle());
        // The snippet is what fills the address line.
        viewHolder.tv_address.setText(poiItem.getSnippet());
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class ViewHolder {
        TextView tv_title;
        TextView tv_address;
    }
}
