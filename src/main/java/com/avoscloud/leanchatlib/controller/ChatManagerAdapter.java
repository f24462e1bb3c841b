package com.avoscloud.leanchatlib.controller;

import android.content.Context;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avoscloud.leanchatlib.model.UserInfo;

import java.util.List;

/**
 * What the app supplies to the chat layer: user lookup and the new-message notification.
 */
public interface ChatManagerAdapter {
    UserInfo getUserInfoById(String userId);

    void cacheUserInfoByIdsInBackground(List<String> userIds) throws Exception;

    void shouldShowNotification(Context context, String selfId, AVIMConversation conversation, AVIMTypedMessage message);
}
