/*
 * Shows the chat conversation list, filled by MessageListPersenter into MessageListAdapter in
 * pages of LIMIT rows. onCreate clears every status-bar notification and NotificationUtil's cached
 * messages. It then runs initView before initData, because the presenter is built with the adapter
 * that initView creates. Tapping a row opens SigleChatActivity for a result. The last message,
 * profile and refresh flag it returns go to refreshConversation. onPause and onDestroy are
 * forwarded to the presenter.
 */
package com.landaren.jike.ui.message;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.landaren.jike.R;
import com.landaren.jike.adapter.message.MessageListAdapter;
import com.landaren.jike.domain.message.model.ChatMessage;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.handler.LoadMoreHandler;
import com.landaren.jike.presenter.message.MessageListPersenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.NotificationUtil;

import java.util.LinkedHashSet;

/**
 * 消息列表页
 */
public class MessageListActivity extends BaseActivity {

    private MessageListAdapter mMessageListAdapter;
    /**
     * Extra keys for the result from SigleChatActivity and for the unread set passed in by the
     * launcher.
     */
    public static final String LAST_MESSAGE = "last_message";
    public static final String IS_REFRESH = "is_refresh";
    public static final String UNREAD_MESSAGE = "unread_message";
    /**
     * Request code for SigleChatActivity; onActivityResult handles only results carrying this
     * code.
     */
    public final static int LAST_MESSAGE_CODE = 1;
    private ListView mMeesageListView;
    private MessageListPersenter mMessageListPersenter;
    private LinkedHashSet<ChatMessage> mUnreadMessage;
    /**
     * Page size for every conversation-list request.
     */
    private static final int LIMIT = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        setNormalTitle((ViewGroup) findViewById(R.id.title_layout), "消息");
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        //清除通知栏未读信息
        notificationManager.cancelAll();
        NotificationUtil.getInstance().mMessage.clear();
        initView();
        initData();
    }

    public void initView(){
        mMeesageListView = (ListView)findViewById(R.id.message_list_view);
        mMessageListAdapter = new MessageListAdapter(mContext, R.layout.message_inflater);
        mMeesageListView.setAdapter(mMessageListAdapter);

        //给listview添加上拉加载更多的实现
        new LoadMoreHandler(mMeesageListView, new LoadMoreHandler.LoadMoreListener() {
            @Override
            public void loadMore() {
                //请求下一页对话列表
                mMessageListPersenter.getConversationList(mMessageListAdapter.getCount(), LIMIT);
            }
        });

        mMeesageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ChatMessage message = (ChatMessage)adapterView.getItemAtPosition(position);
                Intent intent = new Intent(mContext, SigleChatActivity.class);
                // Passes the sender's id and the conversation id; SigleChatActivity prefers the
                // conversation id when it is non-empty.
                intent.putExtra("memberId", message.from);
                intent.putExtra("conversationId", message.getConversationId());
                startActivityForResult(intent, LAST_MESSAGE_CODE);
            }
        });

    }

    public void initData(){
        mMessageListPersenter = new MessageListPersenter(this, mMessageListAdapter, mDecorView);
        Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null){
            // The optional unread set is handed to the presenter before the first page request
            // below.
            mUnreadMessage = (LinkedHashSet<ChatMessage>) intent.getExtras().getSerializable(UNREAD_MESSAGE);
            mMessageListPersenter.setUnreadMessage(mUnreadMessage);
        }
        //请求聊天列表
        mMessageListPersenter.getConversationList(0, LIMIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for LAST_MESSAGE_CODE that carries extras is used; anything else is
        // ignored.
        if(resultCode == RESULT_OK && requestCode == LAST_MESSAGE_CODE
                && data != null && data.getExtras() != null){
            AVIMMessage lastMessage = (AVIMMessage) data.getExtras().getParcelable(MessageListActivity.LAST_MESSAGE);
            // Read under the literal key "users", which has no constant above.
            Profile user = (Profile) data.getExtras().getParcelable("users");
            // A missing flag counts as false.
            boolean isRefres = data.getBooleanExtra(IS_REFRESH, false);
            mMessageListPersenter.refreshConversation(lastMessage, user, isRefres);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMessageListPersenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMessageListPersenter.onDestroy();
    }
}
