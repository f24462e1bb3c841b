/*
 * LitePal row for one message; save() writes all six fields as columns and the getters read them
 * back on queries.
 */
package com.landaren.jike.domain.message.model;

import org.litepal.crud.DataSupport;

/**
 * Stored copy of an unread IM message, so unread counts survive a restart.
 */
public class Message extends DataSupport {
    /**
     * No column is marked unique, so saving the same message twice stores two rows.
     */
    private String messageId;
    private String conversationId;
    private String messaegFrom;
    private String content;
    private long timestamp;
    /**
     * Kept apart from timestamp, which is the message's own time.
     */
    private long receiptTimestamp;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getMessaegFrom() {
        return messaegFrom;
    }

    public void setMessaegFrom(String messaegFrom) {
        this.messaegFrom = messaegFrom;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getReceiptTimestamp() {
        return receiptTimestamp;
    }

    public void setReceiptTimestamp(long receiptTimestamp) {
        this.receiptTimestamp = receiptTimestamp;
    }
}
