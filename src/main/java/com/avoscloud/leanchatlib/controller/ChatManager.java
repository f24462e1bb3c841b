/*
 * Holds, in one instance created on first use, the signed-in user's id, that user's IM client and
 * a map of conversations by id. setupManagerWithUserId sets the id and the client. openClient and
 * closeWithCallback wrap the client's open and close, and a close empties the map and resets both
 * to null. registerConversation and lookUpConversationById let screens pass a conversation around
 * by its id alone.
 */
package com.avoscloud.leanchatlib.controller;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Owns the IM client of the signed-in user and the conversations opened through it.
 * setupManagerWithUserId must run before openClient.
 */
public class ChatManager {
    private static ChatManager sInstance;
    /**
     * ConcurrentHashMap rejects null keys and values, so a registered conversation needs a
     * non-null id.
     */
    private final Map<String, AVIMConversation> mConversations = new ConcurrentHashMap<>();
    private String mSelfId;
    private AVIMClient mClient;

    public static synchronized ChatManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChatManager();
        }
        return sInstance;
    }

    public void setupManagerWithUserId(String userId) {
        mSelfId = userId;
        mClient = AVIMClient.getInstance(userId);
    }

    public String getSelfId() {
        return mSelfId;
    }

    public AVIMClient getImClient() {
        return mClient;
    }

    /**
     * callback may be null.
     */
    public void openClient(final AVIMClientCallback callback) {
        // mClient must have been set by setupManagerWithUserId, or this throws
        // NullPointerException.
        mClient.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                if (e != null) {
                    // The error is printed and still passed on, so callers must check e
                    // themselves.
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.done(client, e);
                }
            }
        });
    }

    public void closeWithCallback(final AVIMClientCallback callback) {
        // With no client, the callback is told it is done at once, with a null client and a null
        // error.
        if (mClient == null) {
            callback.done(null, null);
            return;
        }
        mClient.close(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                // State is reset whether or not the close failed, so after any close the manager
                // needs setupManagerWithUserId again.
                mConversations.clear();
                mClient = null;
                mSelfId = null;
                callback.done(client, e);
            }
        });
    }

    public void registerConversation(AVIMConversation conversation) {
        mConversations.put(conversation.getConversationId(), conversation);
    }

    public AVIMConversation lookUpConversationById(String conversationId) {
        // A null id returns null instead of reaching the map, which would throw on a null key.
        return conversationId == null ? null : mConversations.get(conversationId);
    }
}
