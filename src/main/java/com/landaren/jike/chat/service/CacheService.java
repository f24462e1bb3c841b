/*
 * Static maps keyed by user id and by conversation id, shared by every caller in the process.
 * lookupUser and lookupConv only read them. cacheUserIfNone and cacheUsers start a backend request
 * for each id not yet present, and that user becomes visible to lookups only after the reply
 * arrives and is registered. ConcurrentHashMap lets different threads read and write without extra
 * locking.
 */
package com.landaren.jike.chat.service;

import com.android.volley.VolleyError;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avoscloud.leanchatlib.model.UserInfo;
import com.landaren.jike.di.ContextManager;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.GetUserInfoResponse;
import com.landaren.jike.provider.UserProvider;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory caches of chat users and conversations. Users missing from the cache are fetched from
 * the backend and added when the reply arrives.
 */
public class CacheService {
    private static final Map<String, UserInfo> sUsers = new ConcurrentHashMap<>();
    private static final Map<String, AVIMConversation> sConvs = new ConcurrentHashMap<>();

    public static void registerUser(UserInfo user) {
        // Entries without an id are dropped, because ConcurrentHashMap rejects null keys.
        if (user != null && user.getUserId() != null) {
            sUsers.put(user.getUserId(), user);
        }
    }

    public static void registerUser(AVUser user) {
        if (user != null) {
            // Only the id and username are copied from the AVUser, and they replace any existing
            // entry for that id, including one that carried an avatar.
            UserInfo info = new UserInfo();
            info.setUserId(user.getObjectId());
            info.setUsername(user.getUsername());
            registerUser(info);
        }
    }

    public static UserInfo lookupUser(String userId) {
        return userId == null ? null : sUsers.get(userId);
    }

    public static void cacheUserIfNone(String userId) {
        // Pending requests are not tracked, so two calls made before a reply arrives send two
        // requests for the same id.
        if (userId != null && lookupUser(userId) == null) {
            fetchUser(userId);
        }
    }

    public static void cacheUsers(List<String> userIds) {
        // The list itself must not be null; null ids inside it are skipped by cacheUserIfNone.
        for (String userId : userIds) {
            cacheUserIfNone(userId);
        }
    }

    private static void fetchUser(final String userId) {
        ContextManager.getInstance().get(UserProvider.class).getUserInfoByUserId(userId, new AccessListener() {
            @Override
            public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
                // Only a reply with code "0" and a user payload is cached. Errors and other codes
                // leave the id uncached, so a later cacheUserIfNone tries again.
                if (response != null && "0".equals(response.code) && model != null
                        && ((GetUserInfoResponse) model).userInfo != null) {
                    com.landaren.jike.model.UserInfo data = ((GetUserInfoResponse) model).userInfo;
                    UserInfo user = new UserInfo();
                    // The requested id is used rather than one from the reply, so the entry lands
                    // under the key that was looked up.
                    user.setUserId(userId);
                    user.setUsername(data.nickName);
                    user.setAvatarUrl(data.avatarUrl);
                    registerUser(user);
                }
            }
        });
    }

    public static void registerConv(AVIMConversation conversation) {
        // Registering the same id again replaces the stored conversation.
        sConvs.put(conversation.getConversationId(), conversation);
    }

    public static void registerConvs(List<AVIMConversation> conversations) {
        for (AVIMConversation conversation : conversations) {
            registerConv(conversation);
        }
    }

    public static AVIMConversation lookupConv(String conversationId) {
        return conversationId == null ? null : sConvs.get(conversationId);
    }
}
