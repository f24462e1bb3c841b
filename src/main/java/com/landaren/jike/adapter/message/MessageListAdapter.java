package com.landaren.jike.adapter.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.R;
import com.landaren.jike.adapter.ListBaseAdapter;
import com.landaren.jike.domain.message.model.ChatMessage;
import com.landaren.jike.util.DateUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Conversation list, one row per conversation (ChatMessage equality is by conversation id). A
 * conversation with a new last message moves to the top; the unread count shows as a badge.
 */
public class MessageListAdapter extends ListBaseAdapter<ChatMessage> {

    public MessageListAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * Appends the row, or replaces the row of the same conversation where it stands.
     */
    @Override
    public void addItem(ChatMessage data) {
        merge(data);
        notifyDataSetChanged();
    }

    @Override
    public void addItems(List<ChatMessage> datas) {
        for (ChatMessage data : datas) {
            merge(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Puts the conversation's new last message on top, with the count the message carries.
     */
    public void setItem(ChatMessage chatMessage) {
        mListData.remove(chatMessage);
        mListData.add(0, chatMessage);
        notifyDataSetChanged();
    }

    /**
     * Puts the conversation's new last message on top and adds one to its unread count.
     */
    public void setItemWithCount(ChatMessage chatMessage) {
        int index = mListData.indexOf(chatMessage);
        int count = 0;
        if (index >= 0) {
            count = parseCount(mListData.remove(index).getCount());
        }
        chatMessage.setCount(String.valueOf(count + 1));
        mListData.add(0, chatMessage);
        notifyDataSetChanged();
    }

    /**
     * Hides the unread badge of the message's conversation.
     */
    public void clearCount(AVIMMessage avimMessage) {
        if (avimMessage == null) {
            return;
        }
        for (ChatMessage chatMessage : mListData) {
            if (avimMessage.getConversationId() != null
                    && avimMessage.getConversationId().equals(chatMessage.getConversationId())) {
                chatMessage.setCount(null);
            }
        }
        notifyDataSetChanged();
    }

    private void merge(ChatMessage data) {
        int index = mListData.indexOf(data);
        if (index >= 0) {
            mListData.set(index, data);
        } else {
            mListData.add(data);
        }
    }

    private int parseCount(String count) {
        try {
            return count == null ? 0 : Integer.parseInt(count);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The text shown for a message content: typed messages are JSON with `_lctype` (-1 text, -2
     * image, -5 location, 10 transfer); anything else is shown as it is.
     */
    private String getPreview(String content) {
        if (content == null) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(content);
            switch (json.optInt("_lctype")) {
                case -1:
                    return json.optString("_lctext");
                case -2:
                    return "[图片]";
                case -5:
                    return "[位置]" + json.optString("_lctext");
                case 10:
                    return "[转账]";
                default:
                    return content;
            }
        } catch (JSONException e) {
            return content;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.message_head_image = (SimpleDraweeView) convertView.findViewById(R.id.message_head_image);
            viewHolder.message_from = (TextView) convertView.findViewById(R.id.message_from);
            viewHolder.message_count = (TextView) convertView.findViewById(R.id.message_count);
            viewHolder.message_content = (TextView) convertView.findViewById(R.id.message_content);
            viewHolder.accept_time = (TextView) convertView.findViewById(R.id.accept_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ChatMessage chatMessage = mListData.get(position);
        viewHolder.message_head_image.setImageURI(StringUtil.createOneImageUri(chatMessage.headUrl,
                MetricUtil.getInstance().dp2px(40), 0));
        viewHolder.message_from.setText(chatMessage.nickName);
        viewHolder.message_content.setText(getPreview(chatMessage.content));
        viewHolder.accept_time.setText(DateUtil.showMessageTime(chatMessage.time));
        int count = parseCount(chatMessage.getCount());
        if (count > 0) {
            viewHolder.message_count.setVisibility(View.VISIBLE);
            viewHolder.message_count.setText(String.valueOf(count));
        } else {
            viewHolder.message_count.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView message_head_image;
        TextView message_from;
        TextView message_count;
        TextView message_content;
        TextView accept_time;
    }
}
