// Stand-in for the LeanCloud SDK class com.avos.avoscloud.im.v2.AVIMMessage: a message with id, sender, conversation, timestamps and content.
package com.avos.avoscloud.im.v2;

import android.os.Parcel;
import android.os.Parcelable;

public class AVIMMessage implements Parcelable {
    /**
     * This stub has three states; the SDK also has states such as AVIMMessageStatusSending and
     * AVIMMessageStatusReceipt.
     */
    public enum AVIMMessageStatus { AVIMMessageStatusNone, AVIMMessageStatusSent, AVIMMessageStatusFailed }

    private String content;
    private String conversationId;
    private String from;
    private String messageId;
    private long timestamp;
    private long receiptTimestamp;
    private AVIMMessageStatus status = AVIMMessageStatus.AVIMMessageStatusNone;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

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

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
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

    public AVIMMessageStatus getMessageStatus() {
        return status;
    }

    void setMessageStatus(AVIMMessageStatus status) {
        this.status = status;
    }

    /** The message as the service keeps it: a plain message holding the serialized content. */
    AVIMMessage wireCopy() {
        AVIMMessage m = new AVIMMessage();
        m.content = getContent();
        m.copyMeta(this);
        return m;
    }

    void copyMeta(AVIMMessage o) {
        conversationId = o.conversationId;
        from = o.from;
        messageId = o.messageId;
        timestamp = o.timestamp;
        receiptTimestamp = o.receiptTimestamp;
        status = o.status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getContent());
        dest.writeString(conversationId);
        dest.writeString(from);
        dest.writeString(messageId);
        dest.writeLong(timestamp);
        dest.writeLong(receiptTimestamp);
        dest.writeInt(status.ordinal());
    }

    /** Rebuilds the typed message class registered for the content's `_lctype`. */
    public static final Creator<AVIMMessage> CREATOR = new Creator<AVIMMessage>() {
        @Override
        public AVIMMessage createFromParcel(Parcel in) {
            AVIMMessage m = new AVIMMessage();
            m.content = in.readString();
            m.conversationId = in.readString();
            m.from = in.readString();
            m.messageId = in.readString();
            m.timestamp = in.readLong();
            m.receiptTimestamp = in.readLong();
            m.status = AVIMMessageStatus.values()[in.readInt()];
            return AVIMMessageManager.parse(m);
        }

        @Override
        public AVIMMessage[] newArray(int size) {
            return new AVIMMessage[size];
        }
    };
}
