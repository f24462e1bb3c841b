/*
 * Shows the chat conversation list, with a fixed header row for push notifications above it. Data
 * flows from a MessagesContract.Presenter, set from outside, into a MessageListAdapter. The first
 * page loads from initView or from setPresenter, whichever finds the other ready, and later pages
 * load through LoadMoreHandler with the adapter's count as the skip. EventBus events update the
 * header on pushes and route new chat messages to the presenter. Results from the opened chat and
 * push screens refresh a conversation or clear the header badge. The presenter subscribes while
 * the fragment is resumed.
 */
package com.landaren.jike.ui.message.conversations;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.adapter.message.MessageListAdapter;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.domain.message.model.ChatMessage;
import com.landaren.jike.event.PushEvent;
import com.landaren.jike.event.message.MessageEvent;
import com.landaren.jike.handler.LoadMoreHandler;
import com.landaren.jike.ui.fragment.BaseFragment;
import com.landaren.jike.ui.message.push.PushActivity;
import com.landaren.jike.ui.message.siglechat.SigleChatActivity;
import com.landaren.jike.util.DateUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MessagesFragment extends BaseFragment implements MessagesContract.View {
    /**
     * Key for the refresh flag in the result intent from a chat screen; LAST_MESSAGE is the key
     * for the returned message.
     */
    public static final String IS_REFRESH = "is_refresh";
    public static final String LAST_MESSAGE = "last_message";
    /**
     * Request code for chat screens; the push screen uses the literal 2 instead.
     */
    public static final int LAST_MESSAGE_CODE = 0x001;
    /**
     * Page size for every getConversations call.
     */
    public static final int LIMIT = 10;
    private ListView mMeesageListView;
    private MessageListAdapter mMessageListAdapter;
    private MessagesContract.Presenter mPresenter;
    private View mHeadView;
    private SimpleDraweeView mNotifyAvatarView;
    private TextView mMessageFromView;
    private TextView mMessageCountView;
    private TextView mMessageContentView;
    private TextView mMessageTimeView;
    private RelativeLayout mWrapView;
    private LoadMoreHandler mLoadMore;
    private String mNotifyAvatar;

    /**
     * Time of the last push shown in the header, kept so the header time can be redrawn after
     * returning from the push screen.
     */
    private long mLastPushTime;


    public static MessagesFragment newInstance() {
        return new MessagesFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.message_fragment);
        //注册eventbus
        EventBus.getDefault().register(this);
        // The adapter is created here, before initView attaches it, and lives as long as the
        // fragment.
        mMessageListAdapter = new MessageListAdapter(mContext, R.layout.message_inflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A LAST_MESSAGE_CODE result carries the chat's last message, a Profile under "users" and
        // the refresh flag, and all three go to the presenter. A missing flag reads as false.
        if (resultCode == Activity.RESULT_OK && requestCode == LAST_MESSAGE_CODE) {
            if (data != null && data.getExtras() != null) {
                AVIMMessage avimMessage = data.getExtras().getParcelable(LAST_MESSAGE);
                Profile user = data.getExtras().getParcelable("users");
                boolean isRefres = data.getBooleanExtra(IS_REFRESH, false);
                //刷新聊天列表
                mPresenter.refreshConversation(avimMessage, user, isRefres);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            mMessageCountView.setVisibility(View.GONE);
            String pushTime = DateUtil.showMessageTime(mLastPushTime);
            mMessageTimeView.setText(pushTime);
        }
    }

    @Override
    public void setPresenter(@NonNull MessagesContract.Presenter presenter) {
        mPresenter = presenter;
        // A fragment restored with its activity is built before the unread load creates the
        // presenter, so its first load and subscription start here.
        if (getView() != null) {
            mPresenter.getConversations(0, LIMIT);
        }
        if (isResumed()) {
            mPresenter.subscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter may not be set yet; in that case setPresenter subscribes when it arrives
        // on a resumed fragment.
        if (mPresenter != null) {
            mPresenter.subscribe();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.unsubscribe();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mMeesageListView = (ListView) view.findViewById(R.id.message_list_view);
        initHead();
        // The header is added before setAdapter and takes list position 0, so item positions are
        // shifted by one.
        mMeesageListView.addHeaderView(mHeadView);
        mMeesageListView.setAdapter(mMessageListAdapter);
        mLoadMore = new LoadMoreHandler(mMeesageListView, new LoadMoreHandler.LoadMoreListener() {
            @Override
            public void loadMore() {
                // The skip comes from the adapter's own count, which excludes the header: with 10
                // conversations shown, the next request is getConversations(10, 10).
                mPresenter.getConversations(mMessageListAdapter.getCount(), LIMIT);
            }
        });
        initEmptyView(view);

        mMeesageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row. Other positions reach adapter items through
                // getItemAtPosition, which accounts for the header.
                if (position == 0) {
                    startPushActivity();
                } else {
                    ChatMessage chatMessage = (ChatMessage) parent.getItemAtPosition(position);
                    openDetailConversation(chatMessage);
                }
            }
        });

        //first Load
        if (mPresenter != null) {
            // Loads the first page only if setPresenter already ran; otherwise setPresenter does
            // it once the view exists.
            mPresenter.getConversations(0, LIMIT);
        }

    }

    public void initHead() {
        // The header reuses the list item layout, and its wrapper stays hidden until setHeadView
        // shows it.
        mHeadView = LayoutInflater.from(mContext).inflate(R.layout.message_inflater, null);
        mWrapView = (RelativeLayout) mHeadView.findViewById(R.id.item_wrap);
        mNotifyAvatarView = (SimpleDraweeView) mHeadView.findViewById(R.id.message_head_image);
        mMessageFromView = (TextView) mHeadView.findViewById(R.id.message_from);
        mMessageCountView = (TextView) mHeadView.findViewById(R.id.message_count);
        mMessageContentView = (TextView) mHeadView.findViewById(R.id.message_content);
        mMessageTimeView = (TextView) mHeadView.findViewById(R.id.accept_time);
        mMessageFromView.setText("即刻小助手");
        mWrapView.setVisibility(View.GONE);
    }

    @Override
    public void setHeadView(@NonNull String message, long time, String count) {
        mWrapView.setVisibility(View.VISIBLE);
        mLastPushTime = time;
        String pushTime = DateUtil.showMessageTime(time);
        //notify avatar
        mNotifyAvatar = AppConfig.getInstance().getNotifyAvatarUrl();
        // Asks for a webp image 40dp wide in pixels: if dp2px(40) is 120, the suffix is
        // "/1/w/120/format/webp/interlace/1". No image is set when strcatImageUrl returns null.
        String urlParams = String.format("/1/w/%d/format/webp/interlace/1", MetricUtil.getInstance().dp2px(40));
        String uriStr = StringUtil.strcatImageUrl(mNotifyAvatar, urlParams);
        if (uriStr != null) {
            Uri uri = Uri.parse(uriStr);
            mNotifyAvatarView.setImageURI(uri);
        }
        mMessageContentView.setText(message);
        mMessageTimeView.setText(pushTime);
        // A null count hides the badge; any non-null string, even an empty one, shows it.
        if (count != null) {
            mMessageCountView.setVisibility(View.VISIBLE);
            mMessageCountView.setText(count);
        } else {
            mMessageCountView.setVisibility(View.GONE);
        }
    }

    public void startPushActivity() {
        Intent intent = new Intent(mContext, PushActivity.class);
        // Request code 2 is matched in onActivityResult to clear the header badge.
        startActivityForResult(intent, 2);
    }

    public void openDetailConversation(ChatMessage chatMessage) {
        Intent intent = new Intent(mContext, SigleChatActivity.class);
        // Opened for result so the chat screen can hand back its last message for
        // refreshConversation.
        intent.putExtra("memberId", chatMessage.from);
        intent.putExtra("conversationId", chatMessage.getConversationId());
        startActivityForResult(intent, LAST_MESSAGE_CODE);

    }

    @Subscribe
    public void onEvent(PushEvent pushEvent) {
        // The header count comes from AppConfig, not from the event.
        String appCount = AppConfig.getInstance().getPushCount();
        setHeadView(pushEvent.message, pushEvent.time, appCount);


    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        // Incoming chat messages go to the presenter with no user profile and with counting on.
        mPresenter.formatMessage(messageEvent.message, null, true);
    }

    @Override
    public void showConversations(List<ChatMessage> chatMessageList) {
        // Appends to the adapter instead of replacing its items, so pages accumulate in load
        // order.
        mMessageListAdapter.addItems(chatMessageList);
    }

    @Override
    public void clearCount(AVIMMessage avimMessage) {
        mMessageListAdapter.clearCount(avimMessage);
    }

    @Override
    public void setItemWithCount(ChatMessage chatMessage) {
        mMessageListAdapter.setItemWithCount(chatMessage);

    }

    @Override
    public void setItem(ChatMessage chatMessage) {
        mMessageListAdapter.setItem(chatMessage);
    }

    @Override
    public void setLoadMore(boolean isLoad) {
        // Forwards the flag to LoadMoreHandler, which drives the loadMore callback above.
        mLoadMore.setIsLoadMore(isLoad);
    }

    public void initEmptyView(View view) {
        RelativeLayout emptyView = (RelativeLayout) view.findViewById(R.id.message_empty_view);
        ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.ico_empty_chats);
        TextView emptyTip = (TextView) emptyView.findViewById(R.id.empty_tip);
        emptyTip.setText("还没有收到消息");
        // The list shows this view when the conversation adapter is empty.
        mMeesageListView.setEmptyView(emptyView);

    }
}
