/*
 * Shows a list of strings in the side menu, one per row, in the row layout's slide_text view. The
 * row keeps that TextView as its tag instead of a holder object.
 */
package com.landaren.jike.adapter.slide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;

/**
 * Text rows of the side menu.
 */
public class SlideAdapter extends ListBaseAdapter<String> {

    public SlideAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, parent, false);
            // The tag is the TextView itself, so the cast below relies on only this adapter
            // setting it.
            convertView.setTag(convertView.findViewById(R.id.slide_text));
        }
        ((TextView) convertView.getTag()).setText(mListData.get(position));
        return convertView;
    }
}
