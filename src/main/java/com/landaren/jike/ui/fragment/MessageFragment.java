/*
 * Sets up a chat screen. initProvider takes the chat and user providers from ContextManager, and
 * initView starts the chat client with a fixed id and opens it. The button creates a one-to-one
 * conversation with another fixed id, and on success registers it with CacheService and
 * ChatManager before opening JiKeChatActivity with the conversation id. cacheUser runs
 * CacheService.cacheUsers on a new thread.
 */
package com.landaren.jike.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.landaren.jike.chat.service.CacheService;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.landaren.jike.R;
import com.landaren.jike.base.BaseFragment;
import com.landaren.jike.di.ContextManager;
import com.landaren.jike.provider.ChatProvider;
import com.landaren.jike.provider.UserProvider;
import com.landaren.jike.ui.activity.JiKeChatActivity;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment {

    public ChatProvider chatProvider;
    public ContextManager cm;
    public ListView lv_chat;
    public Button btn;

    public UserProvider userProvider;

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void initProvider() {
        cm = ContextManager.getInstance();
        chatProvider = cm.get(ChatProvider.class);
        userProvider = cm.get(UserProvider.class);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_message);
        btn = getViewById(R.id.btn_chat);

        // Depends on chatProvider being set in initProvider; the client is opened here, before the
        // button can ask for a conversation.
        chatProvider.initChatClient(String.valueOf(31));
        chatProvider.openClient();
    }

    public void cacheUser(final List<String> users) {
        // Runs on a new thread so caching does not block the caller; exceptions are only printed,
        // and the caller gets no result or completion signal.
        new Thread() {
            @Override
            public void run() {
                try {
                    CacheService.cacheUsers(users);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    @Override
    protected void setListener() {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatProvider.createWhisperConversation("30", new AVIMConversationCreatedCallback() {
                    @Override
                    public void done(AVIMConversation avimConversation, AVIMException e) {
                        // When creation fails the conversation is null and nothing is opened.
                        if (avimConversation != null) {
                            CacheService.registerConv(avimConversation);
                            ChatManager chatManager = ChatManager.getInstance();
                            chatManager.registerConversation(avimConversation);
                            List<String> users = new ArrayList<String>();
                            users.add(String.valueOf(userProvider.getUserId()));

                            // The conversation is registered with both caches before the activity
                            // starts, and its id is passed as the "convid" extra.
                            Intent intent = new Intent(getActivity(), JiKeChatActivity.class);
                            intent.putExtra("convid", avimConversation.getConversationId());
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }
}
