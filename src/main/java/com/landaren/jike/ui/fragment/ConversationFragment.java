/*
 * Lists the IM client's conversations in a plain ListView, refreshing them when the fragment first
 * loads and each time it becomes visible again. The query result is kept twice, in the same order:
 * the raw conversations in mConversations and their display names in the adapter, so a row
 * position indexes both. A tap registers that conversation with ChatManager and CacheService
 * before opening JiKeChatActivity with its id.
 */
package com.landaren.jike.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.model.UserInfo;
import com.landaren.jike.base.BaseFragment;
import com.landaren.jike.chat.service.CacheService;
import com.landaren.jike.ui.activity.JiKeChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat tab: the signed-in user's conversations, newest first, each shown by the other member's
 * name. A tap opens the chat.
 */
public class ConversationFragment extends BaseFragment {
    /**
     * Parallel to the adapter's rows. Both lists are rebuilt together in the query callback so
     * that positions stay aligned.
     */
    private final List<AVIMConversation> mConversations = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private ListView mListView;

    @Override
    protected void initView(Bundle savedInstanceState) {
        mListView = new ListView(getActivity());
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);
        mContentView = mListView;
    }

    @Override
    protected void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AVIMConversation conversation = mConversations.get(position);
                // The conversation is registered before the chat screen starts, because that
                // screen receives only its id under "convid".
                ChatManager.getInstance().registerConversation(conversation);
                CacheService.registerConv(conversation);
                Intent intent = new Intent(getActivity(), JiKeChatActivity.class);
                intent.putExtra("convid", conversation.getConversationId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        loadConversations();
    }

    @Override
    protected void onUserVisible() {
        loadConversations();
    }

    private void loadConversations() {
        final AVIMClient client = ChatManager.getInstance().getImClient();
        // Without an IM client the list is left as it was, and nothing retries until the next
        // initData or onUserVisible call.
        if (client == null) {
            return;
        }
        client.getQuery().findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> conversations, AVIMException e) {
                // A failed query, a null list or a missing adapter leaves the current rows
                // untouched.
                if (e != null || conversations == null || mAdapter == null) {
                    return;
                }
                mConversations.clear();
                mConversations.addAll(conversations);
                mAdapter.clear();
                for (AVIMConversation conversation : conversations) {
                    mAdapter.add(peerName(conversation, client.getClientId()));
                }
            }
        });
    }

    /**
     * Returns the cached username of the first member that is not selfId. It falls back to that
     * member's raw id when the cache has no user or no name. A conversation whose members are all
     * selfId, or that has no members, shows its conversation id instead.
     */
    private String peerName(AVIMConversation conversation, String selfId) {
        for (String member : conversation.getMembers()) {
            if (!member.equals(selfId)) {
                UserInfo user = CacheService.lookupUser(member);
                return user != null && user.getUsername() != null ? user.getUsername() : member;
            }
        }
        return conversation.getConversationId();
    }
}
