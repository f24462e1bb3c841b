/*
 * Looks up IM conversations by their ids through the client that ChatManager holds, and hands the
 * results to the caller's callback; one shared instance is created on first use.
 */
package com.avoscloud.chat.service;

import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avoscloud.leanchatlib.controller.ChatManager;

import java.util.List;

/**
 * Conversation queries through the signed-in user's IM client.
 */
public class ConversationManager {
    private static ConversationManager sInstance;

    public static synchronized ConversationManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConversationManager();
        }
        return sInstance;
    }

    public void findConversationsByConversationIds(List<String> ids, AVIMConversationQueryCallback callback) {
        AVIMConversationQuery query = ChatManager.getInstance().getImClient().getQuery();
        // Matches each conversation whose objectId is in ids. The client is null until
        // ChatManager.setupManagerWithUserId has run, so call this only after that. Results arrive
        // only through callback, because the query runs in the background.
        query.whereContainedIn("objectId", ids);
        query.findInBackground(callback);
    }
}
