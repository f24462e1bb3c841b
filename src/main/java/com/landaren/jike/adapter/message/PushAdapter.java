/*
 * Lists push notices in a recycled ListView and prepends older pages with addMessagesToHead, so
 * the list stays oldest first. Each row gets its time from the message timestamp, a fixed "消息通知"
 * title and the message text.
 */
package com.landaren.jike.adapter.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.message.model.PushMessage;
import com.landaren.jike.util.DateUtil;

import java.util.List;

/**
 * Push notices, oldest first: each row shows its time, the notice title and the text.
 */
public class PushAdapter extends ListBaseAdapter<PushMessage> {

    public PushAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * Prepends an older page before the loaded rows.
     */
    public void addMessagesToHead(List<PushMessage> datas) {
        // Inserting at 0 keeps the page's own order ahead of the loaded rows. Example: loaded [c,
        // d] plus page [a, b] gives [a, b, c, d].
        mListData.addAll(0, datas);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // A new row caches its three TextViews in a holder kept as the tag; recycled rows
            // reuse it.
            convertView = mInflater.inflate(mResource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.push_time = (TextView) convertView.findViewById(R.id.push_time);
            viewHolder.push_title = (TextView) convertView.findViewById(R.id.push_title);
            viewHolder.push_content = (TextView) convertView.findViewById(R.id.push_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PushMessage message = mListData.get(position);
        viewHolder.push_time.setText(DateUtil.chatMessageTime(message.getTimestamp()));
        // The title is the same fixed text for every notice.
        viewHolder.push_title.setText("消息通知");
        viewHolder.push_content.setText(message.getText());
        return convertView;
    }

    static class ViewHolder {
        TextView push_time;
        TextView push_title;
        TextView push_content;
    }
}
