/*
 * Shows each image key in a square cell: StringUtil builds an image URI for the key at the cell
 * size, and a Fresco view loads it.
 */
package com.landaren.jike.adapter.task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

/**
 * Grid of a task's images; items are image keys, loaded at the 80dp cell size.
 */
public class TaskImageAdapter extends ListBaseAdapter<String> {

    public TaskImageAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, parent, false);
            // The tag holds the image view itself, so recycled cells skip the lookup.
            convertView.setTag(convertView.findViewById(R.id.image));
        }
        // Computed on every bind, and the same value is used for width and height, so the
        // requested image is square.
        int size = MetricUtil.getInstance().dp2px(80);
        ((SimpleDraweeView) convertView.getTag()).setImageURI(
                StringUtil.createOneImageUri(mListData.get(position), size, size));
        return convertView;
    }
}
