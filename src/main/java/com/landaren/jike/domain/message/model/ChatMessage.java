package com.landaren.jike.domain.message.model;

import java.io.Serializable;

/**
 * One row of the conversation list: the last message of a conversation with the peer's name and
 * avatar and the unread count. Two rows are equal when they belong to the same conversation, so a
 * set keeps one row per conversation.
 */
public class ChatMessage implements Serializable {
    public String conversationId;
    public String from;
    public String content;
    public long time;
    public String nickName;
    public String headUrl;
    public String count;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChatMessage)) {
            return false;
        }
        String other = ((ChatMessage) o).conversationId;
        return conversationId == null ? other == null : conversationId.equals(other);
    }

    @Override
    public int hashCode() {
        return conversationId == null ? 0 : conversationId.hashCode();
    }
}
