/*
 * Shows search hints with one Tag per row: the tag's text and, when the tag has extra data, the
 * extra's text plus a one-character badge chosen from the extra's icon code.
 */
package com.landaren.jike.adapter.seek;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.seek.model.Tag;

public class SeekHintAdapter extends ListBaseAdapter<Tag> {

    public SeekHintAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, null);
            viewholder = new ViewHolder();
            viewholder.hint = (TextView) convertView.findViewById(R.id.hint);
            viewholder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            viewholder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        Tag hint = mListData.get(position);

        viewholder.hint.setText(hint.getText());

        // Visibility is set in every branch because rows are recycled, and a view hidden for one
        // tag may be reused for another that needs it shown.
        if (hint.getExtra() != null) {
            viewholder.tv_text.setVisibility(View.VISIBLE);
            viewholder.tv_type.setVisibility(View.VISIBLE);
            // A null extra text hides only the text view, while the badge stays visible.
            if ((hint.getExtra()).getText() != null) {
                viewholder.tv_text.setText(hint.getExtra().getText());
            } else {
                viewholder.tv_text.setVisibility(View.GONE);
            }

            String type;
            // Only the exact code "jian" gives the first badge; any other code, null included,
            // falls through to the second.
            if ("jian".equals(hint.getExtra().getIco())) {
                type = "减";
            } else {
                type = "折";
            }
            viewholder.tv_type.setText(type);
        } else {
            viewholder.tv_type.setVisibility(View.GONE);
            viewholder.tv_text.setVisibility(View.GONE);
        }


        return convertView;
    }

    public static class ViewHolder {
        TextView hint;
        TextView tv_type;
        TextView tv_text;
    }
}
