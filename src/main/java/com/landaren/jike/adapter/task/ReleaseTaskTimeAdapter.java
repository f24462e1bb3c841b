/*
 * Binds each option string to a row holding a label and a radio button, and reuses row views
 * through a holder kept as the view's tag. The selected index is stored in the adapter rather than
 * in the views, so a recycled row is re-checked from that index every time it is bound.
 */
package com.landaren.jike.adapter.task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;

/**
 * Time-limit options, one radio per row. The row whose radio was last checked stays the only
 * checked one when the list is redrawn.
 */
public class ReleaseTaskTimeAdapter extends ListBaseAdapter<String> {
    /**
     * Index of the selected option; -1 means none, which matches no row position, so every radio
     * starts unchecked.
     */
    private int mChecked = -1;

    public ReleaseTaskTimeAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.time_text = (TextView) convertView.findViewById(R.id.time_text);
            viewHolder.time_radio = (RadioButton) convertView.findViewById(R.id.time_radio);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The listener reads position from the holder rather than capturing it, so a reused row
        // reports the item it shows now.
        viewHolder.position = position;
        viewHolder.time_text.setText(mListData.get(position));
        // Cleared first so that setChecked below does not fire the previous binding's listener and
        // overwrite mChecked.
        viewHolder.time_radio.setOnCheckedChangeListener(null);
        viewHolder.time_radio.setChecked(position == mChecked);
        viewHolder.time_radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking is ignored; only a newly checked row moves the selection.
                if (isChecked) {
                    mChecked = viewHolder.position;
                }
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public RadioButton time_radio;
        TextView time_text;
        int position;
    }
}
