// Stand-in for the LeanCloud SDK class com.avos.avoscloud.im.v2.AVIMConversation: members, attributes and message history kept in process.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMSingleMessageQueryCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AVIMConversation {
    /** The service's conversations by id (guarded by AVIMClient.LOCK). */
    static final Map<String, Record> RECORDS = new LinkedHashMap<>();

    static final class Record {
        final String id;
        final String name;
        final List<String> members;
        final Map<String, Object> attributes = new HashMap<>();
        final List<AVIMMessage> messages = new ArrayList<>();
        long lastMessageAt;

        Record(String id, String name, List<String> members, Map<String, Object> attributes, long createdAt) {
            this.id = id;
            this.name = name;
            this.members = members;
            if (attributes != null) this.attributes.putAll(copy(attributes));
            this.lastMessageAt = createdAt;
        }
    }

    private final AVIMClient client;
    final Record record;
    private final Map<String, Object> pendingAttributes = new HashMap<>();

    AVIMConversation(AVIMClient client, Record record) {
        this.client = client;
        this.record = record;
    }

    public String getConversationId() {
        return record.id;
    }

    public List<String> getMembers() {
        synchronized (AVIMClient.LOCK) {
            return new ArrayList<>(record.members);
        }
    }

    public Object getAttribute(String key) {
        synchronized (AVIMClient.LOCK) {
            return pendingAttributes.containsKey(key) ? pendingAttributes.get(key) : record.attributes.get(key);
        }
    }

    /** Sets attributes locally; updateInfoInBackground stores them on the service. */
    public void setAttributes(Map<String, Object> attributes) {
        synchronized (AVIMClient.LOCK) {
            pendingAttributes.putAll(copy(attributes));
        }
    }

    public void updateInfoInBackground(final AVIMConversationCallback callback) {
        synchronized (AVIMClient.LOCK) {
            record.attributes.putAll(pendingAttributes);
            pendingAttributes.clear();
        }
        if (callback != null) AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }

    /**
     * Stores the message (id, sender, timestamp set on it) and delivers a copy to each other member whose client is open
     * in this process. Fails when this conversation's client is not open.
     */
    public void sendMessage(final AVIMMessage message, final AVIMConversationCallback callback) {
        AVIMException error = null;
        final List<AVIMClient> receivers = new ArrayList<>();
        final List<AVIMMessage> copies = new ArrayList<>();
        synchronized (AVIMClient.LOCK) {
            try {
                if (!client.open) throw new AVIMException(100, "client " + client.getClientId() + " is not open");
                if (message instanceof AVIMTypedMessage) ((AVIMTypedMessage) message).saveFiles();
                message.setConversationId(record.id);
                message.setFrom(client.getClientId());
                message.setMessageId(AVIMClient.newId());
                message.setTimestamp(AVIMClient.nextTimestamp());
                message.setMessageStatus(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent);
                AVIMMessage wire = message.wireCopy();
                record.messages.add(wire);
                record.lastMessageAt = wire.getTimestamp();
                for (String member : record.members) {
                    // Delivery reaches only clients already open in this process; a member that
                    // opens later is not sent the message and finds it only through queryMessages.
                    AVIMClient receiver = member.equals(client.getClientId()) ? null : AVIMClient.openClient(member);
                    if (receiver != null) {
                        receivers.add(receiver);
                        copies.add(AVIMMessageManager.parse(wire));
                    }
                }
            } catch (AVException e) {
                message.setMessageStatus(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed);
                error = e instanceof AVIMException ? (AVIMException) e : new AVIMException(e.getCode(), e.getMessage());
            }
        }
        final AVIMException e = error;
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.done(e);
                for (int i = 0; i < receivers.size(); i++) {
                    AVIMConversation conversation;
                    synchronized (AVIMClient.LOCK) {
                        conversation = receivers.get(i).conversation(record);
                    }
                    AVIMMessageManager.dispatch(copies.get(i), conversation, receivers.get(i));
                }
            }
        });
    }

    /** The latest 20 messages, oldest first. */
    public void queryMessages(AVIMMessagesQueryCallback callback) {
        queryMessages(null, Long.MAX_VALUE, 20, callback);
    }

    /** Up to limit messages sent before the given one (timestamp), oldest first. */
    public void queryMessages(String msgId, long timestamp, int limit, final AVIMMessagesQueryCallback callback) {
        final List<AVIMMessage> result = new ArrayList<>();
        synchronized (AVIMClient.LOCK) {
            List<AVIMMessage> older = new ArrayList<>();
            for (AVIMMessage m : record.messages) {
                if (m.getTimestamp() < timestamp && !m.getMessageId().equals(msgId)) older.add(m);
            }
            for (AVIMMessage m : older.subList(Math.max(0, older.size() - limit), older.size())) result.add(AVIMMessageManager.parse(m));
        }
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result, null);
            }
        });
    }

    /** The conversation's newest message, or null when it has none. */
    public void getLastMessage(final AVIMSingleMessageQueryCallback callback) {
        final AVIMMessage last;
        synchronized (AVIMClient.LOCK) {
            last = record.messages.isEmpty() ? null : AVIMMessageManager.parse(record.messages.get(record.messages.size() - 1));
        }
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(last, null);
            }
        });
    }

    /** Deep copy into HashMap / ArrayList, so clients don't share the service's attribute values. */
    @SuppressWarnings("unchecked")
    static <T> T copy(T value) {
        if (value instanceof Map) {
            Map<Object, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) map.put(e.getKey(), copy(e.getValue()));
            return (T) map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object o : (Collection<?>) value) list.add(copy(o));
            return (T) list;
        }
        return value;
    }
}
