/*
 * Wires the home screen as host, view and presenter. It finds or adds HomeFragment in
 * R.id.home_fragment, then builds a HomePresenter over that fragment, the HomeRepository singleton
 * and the decor view. As the hub list's callback, it turns row taps into activity starts.
 */
package com.landaren.jike.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.landaren.jike.R;
import com.landaren.jike.adapter.home.HomeListAdapter;
import com.landaren.jike.domain.home.HomeRepository;
import com.landaren.jike.domain.home.local.HomeLocalDataSource;
import com.landaren.jike.domain.home.remote.HomeRemoteDataSource;
import com.landaren.jike.domain.message.model.ChatMessage;
import com.landaren.jike.presenter.home.HomePresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.message.push.PushActivity;
import com.landaren.jike.ui.message.siglechat.SigleChatActivity;
import com.landaren.jike.ui.task.tasksquare.TaskSquareActivity;
import com.landaren.jike.util.ActivityUtil;

/**
 * 主页: hosts HomeFragment, which gets this screen's extras (seek_hints) as its arguments, and
 * opens what the hub list's own rows lead to.
 */
public class HomeActivity extends BaseActivity implements HomeListAdapter.HomeListCallback {

    private HomeFragment mHomeFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        // After a recreation the fragment manager already holds the fragment, so it is reused and
        // keeps its first arguments. Only a fresh start passes the current extras.
        mHomeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.home_fragment);
        if (mHomeFragment == null) {
            mHomeFragment = HomeFragment.newInstance(getIntent().getExtras());
            ActivityUtil.addFragmentToActivity(getSupportFragmentManager(), mHomeFragment, R.id.home_fragment);
        }

        // A new presenter is made on every onCreate, including recreations, and this activity
        // keeps no reference to it.
        new HomePresenter(mContext, HomeRepository.getInstance(HomeRemoteDataSource.getInstance(),
                HomeLocalDataSource.getInstance()), mHomeFragment, mDecorView);
    }

    /**
     * Conversation "0" holds the push notices; any other row opens its chat.
     */
    @Override
    public void onUnreadMessageClick(ChatMessage chatMessage) {
        if (chatMessage == null) {
            return;
        }
        // Calling equals on the constant means a null conversationId falls to the chat branch
        // instead of throwing.
        if ("0".equals(chatMessage.conversationId)) {
            startActivity(new Intent(mContext, PushActivity.class));
        } else {
            Intent intent = new Intent(mContext, SigleChatActivity.class);
            // The chat screen gets the sender as its member. It gets the id read through
            // getConversationId(), not the field checked above.
            intent.putExtra("memberId", chatMessage.from);
            intent.putExtra("conversationId", chatMessage.getConversationId());
            startActivity(intent);
        }
    }

    @Override
    public void onTaskSquareClick() {
        startActivity(new Intent(mContext, TaskSquareActivity.class));
    }
}
