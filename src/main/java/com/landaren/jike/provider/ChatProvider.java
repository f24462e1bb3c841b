/*
 * Wraps an AVIMClient for chat. initChatClient or setAVIMClient supplies the client first;
 * openClient then connects it and, on success, sets up ChatManager for the current user id.
 * createWhisperConversation opens a two-member conversation between the current user and a target,
 * marked one-to-one through a type attribute.
 */
package com.landaren.jike.provider;

import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.landaren.jike.JiKeApp;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.landaren.jike.di.Dependency;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatProvider {
    /**
     * Null until initChatClient or setAVIMClient sets it, and both openClient and
     * createWhisperConversation dereference it.
     */
    private AVIMClient avimClient = null;

    @Dependency
    UserProvider userProvider;
    /**
     * Values stored under the "type" attribute: 0 for one-to-one, 1 for group; only the one-to-one
     * value is used here.
     */
    int ConversationType_OneOne = 0;
    int ConversationType_Group = 1;
    public void initChatClient(String loginName){
        // The client is keyed by the login name given here, while ChatManager and the conversation
        // members use the numeric user id as a string.
        avimClient = AVIMClient.getInstance(loginName);
    }

    public void setAVIMClient(AVIMClient avimClient) {
        this.avimClient = avimClient;
    }
    public void openClient(){
        avimClient.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                // On failure the error message is toasted and ChatManager is not set up.
                if (e != null) {
                    e.printStackTrace();
                    Toast.makeText(JiKeApp.getInstance(), e.getMessage(), Toast.LENGTH_LONG).show();
                }else {
                    ChatManager chatManager = ChatManager.getInstance();
                    chatManager.setupManagerWithUserId(String.valueOf(userProvider.getUserId()));
                    Toast.makeText(JiKeApp.getInstance(), "open", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    public void createWhisperConversation(String targetUserId,final AVIMConversationCreatedCallback callback){
        List<String> clientIds = new ArrayList<String>();
        // Members are the current user's id as a string, then the target id; the attribute map
        // holds type 0.
        clientIds.add(String.valueOf(userProvider.getUserId()));
        clientIds.add(targetUserId);
        Map<String, Object> attr = new HashMap<String, Object>();
        attr.put("type", ConversationType_OneOne);
        avimClient.createConversation(clientIds, attr, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation avimConversation, AVIMException e) {
                // Hands the conversation and exception unchanged to the caller's callback, whether
                // or not creation failed.
                callback.done(avimConversation,e);
            }
        });
    }
}
