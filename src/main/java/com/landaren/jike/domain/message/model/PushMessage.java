package com.landaren.jike.domain.message.model;

import org.litepal.crud.DataSupport;

/**
 * Stored push notification: type of the push ("MSG", ...), extrasType from its payload, the
 * text, the sender and the time.
 */
public class PushMessage extends DataSupport {
    private String type;
    private int extrasType;
    private String text;
    private String messageFrom;
    private long timestamp;

    public void setType(String type) {
        this.type = type;
    }

    public void setExtrasType(int extrasType) {
        this.extrasType = extrasType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
