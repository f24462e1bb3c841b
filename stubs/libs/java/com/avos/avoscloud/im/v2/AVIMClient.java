// Stand-in for the LeanCloud SDK class com.avos.avoscloud.im.v2.AVIMClient: one client per id, holding the in-process IM service state.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AVIMClient {
    static final Object LOCK = new Object();
    private static final Map<String, AVIMClient> CLIENTS = new HashMap<>();
    private static long lastTimestamp;

    private final String clientId;
    private final Map<String, AVIMConversation> conversations = new HashMap<>();
    boolean open;
    private boolean messageQueryCacheEnabled;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static AVIMClient getInstance(String clientId) {
        synchronized (LOCK) {
            AVIMClient client = CLIENTS.get(clientId);
            if (client == null) {
                client = new AVIMClient(clientId);
                CLIENTS.put(clientId, client);
            }
            return client;
        }
    }

    public String getClientId() {
        return clientId;
    }

    /** Connects the client: from now on messages sent to its conversations are delivered to the registered handlers. */
    public void open(final AVIMClientCallback callback) {
        synchronized (LOCK) {
            open = true;
        }
        // Opening here cannot fail and makes no connection, so the callback always gets a null
        // error.
        if (callback != null) post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, null);
            }
        });
    }

    public void close(final AVIMClientCallback callback) {
        synchronized (LOCK) {
            open = false;
        }
        if (callback != null) post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, null);
            }
        });
    }

    public void setMessageQueryCacheEnable(boolean enable) {
        messageQueryCacheEnabled = enable;
    }

    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }

    /** The conversation with this id, or null when the service has none. */
    public AVIMConversation getConversation(String conversationId) {
        synchronized (LOCK) {
            AVIMConversation.Record record = AVIMConversation.RECORDS.get(conversationId);
            return record == null ? null : conversation(record);
        }
    }

    public void createConversation(List<String> members, Map<String, Object> attributes, AVIMConversationCreatedCallback callback) {
        createConversation(members, null, attributes, false, callback);
    }

    /** Creates a conversation of this client and the given members. */
    public void createConversation(List<String> members, String name, Map<String, Object> attributes, boolean isTransient,
                                   final AVIMConversationCreatedCallback callback) {
        final AVIMConversation conversation;
        synchronized (LOCK) {
            List<String> all = new ArrayList<>();
            all.add(clientId);
            for (String m : members) if (!all.contains(m)) all.add(m);
            // The isTransient flag is ignored, so a chat room is created as an ordinary
            // conversation with a member list, unlike in the SDK.
            AVIMConversation.Record record = new AVIMConversation.Record(newId(), name, all, attributes, nextTimestamp());
            AVIMConversation.RECORDS.put(record.id, record);
            conversation = conversation(record);
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(conversation, null);
            }
        });
    }

    AVIMConversation conversation(AVIMConversation.Record record) {
        AVIMConversation c = conversations.get(record.id);
        if (c == null) {
            c = new AVIMConversation(this, record);
            conversations.put(record.id, c);
        }
        return c;
    }

    static AVIMClient openClient(String clientId) {
        AVIMClient c = CLIENTS.get(clientId);
        return c != null && c.open ? c : null;
    }

    /** Clears the in-process IM service: clients, conversations and messages. */
    public static void reset() {
        synchronized (LOCK) {
            for (AVIMClient c : CLIENTS.values()) c.open = false;
            CLIENTS.clear();
            AVIMConversation.RECORDS.clear();
        }
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    /** Service time in ms, strictly increasing so history pages by timestamp. */
    static long nextTimestamp() {
        synchronized (LOCK) {
            lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
            return lastTimestamp;
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
