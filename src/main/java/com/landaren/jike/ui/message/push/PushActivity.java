/*
 * Shows the locally stored push notices of type "MSG" in a list, loading the newest page on
 * creation and an older page on each pull-to-refresh, while also appending live notices that
 * arrive as PushEvent posts. mPullIndex counts rows already read from storage and is the offset
 * for the next older page; mIsRefresh records whether the last read came back full, so a short
 * page ends paging. onResume and onPause set and clear a push tag on NotificationUtil around the
 * visible period; onResume also clears the stored push count and strips unread IM messages whose
 * conversation id is "0".
 */
package com.landaren.jike.ui.message.push;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.R;
import com.landaren.jike.adapter.message.PushAdapter;
import com.landaren.jike.domain.message.model.PushMessage;
import com.landaren.jike.event.PushEvent;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.NotificationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 消息通知界面
 */
public class PushActivity extends BaseActivity {

    /**
     * Page size for both the first load and every older page.
     */
    private final static int  LIMIT = 10;
    /**
     * Rows read from storage so far; it is the offset of the next older page and is changed only
     * by pullData and refresh.
     */
    private int               mPullIndex;
    /**
     * True only when the last read returned a full page of LIMIT rows, the sign that older rows
     * may still exist.
     */
    private boolean           mIsRefresh;
    private SwipeRefreshLayout mRefreshView;
    private ListView        mListView;
    private PushAdapter    mPushAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_activity);
        EventBus.getDefault().register(this);

        // The result is set to OK up front, so the caller gets it however this screen is closed.
        setResult(RESULT_OK);
        setNormalTitle((ViewGroup) findViewById(R.id.title_layout), "消息通知");
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationUtil.getInstance().addPushTag();
        AppConfig.getInstance().removePushCount();
        deleteMessage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NotificationUtil.getInstance().removePushTag();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化界面
     */
    public void initView() {
        mRefreshView = (SwipeRefreshLayout) findViewById(R.id.refresh_chat);
        mListView = (ListView) findViewById(R.id.sigle_chat_list);
        mRefreshView.setColorSchemeResources(R.color.base_blue);

        // A blank 70-pixel white footer row pads the end of the list; the adapter's own count does
        // not include it.
        View footView = new View(mContext);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        ListView.LayoutParams.MATCH_PARENT, 70);
        footView.setLayoutParams(layoutParams);
        footView.setBackgroundResource(R.color.white);
        mListView.addFooterView(footView);

        mPushAdapter = new PushAdapter(PushActivity.this, R.layout.push_inflater);
        mListView.setAdapter(mPushAdapter);

        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    /**
     * 初始化数据
     */
    public void initData() {
        pullData();
    }

    /**
     * 第一次拉取消息记录
     */
    public void pullData() {
        // The newest LIMIT rows, shown oldest first. A null result counts as zero rows.
        List<PushMessage> messages = PushMessage.where("type == ?", "MSG").order("timestamp desc").limit(LIMIT).find(PushMessage.class);
        Collections.reverse(messages);
        mPullIndex = messages != null ? messages.size() : 0;
        // With LIMIT 10, a read of 10 rows leaves paging on, while a read of 7 means everything is
        // loaded and refresh will only stop the spinner.
        mIsRefresh = mPullIndex >= LIMIT;
        mPushAdapter.putItems(messages);
        // Scrolls to the last item, which is the newest.
        mListView.setSelection(mPushAdapter.getCount() - 1);
    }

    /**
     * 刷新消息记录
     */
    public void refresh() {
        // Nothing older to fetch, so the spinner is only stopped.
        if (!mIsRefresh) {
            mRefreshView.setRefreshing(false);
        } else {
            // Reads the next older page after what is loaded. After a first page of the 10
            // newest, offset 10 returns the 10 before them.
            List<PushMessage> messages = PushMessage.where("type == ?", "MSG").order("timestamp desc").offset(mPullIndex).limit(LIMIT).find(PushMessage.class);
            Collections.reverse(messages);
            int refreshIndex = messages != null ? messages.size() : 0;
            mIsRefresh = refreshIndex >= LIMIT;
            mPullIndex += refreshIndex;
            if (refreshIndex > 0) {
                mPushAdapter.addMessagesToHead(messages);
                // New rows go in at the top, so selecting index refreshIndex - 1 leaves the view
                // on the newest of them, just above what was shown before; with 4 new rows the
                // selection is index 3.
                mListView.setSelection(refreshIndex - 1);
            }
            mRefreshView.setRefreshing(false);
        }
    }

    /**
     * 从未读消息中移除推送消息
     */
    public void deleteMessage() {
        // The shared unread list is rebuilt in place: matches are removed from a copy while
        // iterating the original, which avoids a ConcurrentModificationException, and then the
        // original is cleared and refilled so every holder of that list sees the result.
        if (JiKeApp.getInstance().unReadMessages != null) {
            ArrayList<AVIMMessage> tempMessages = new ArrayList<AVIMMessage>();
            tempMessages.addAll(JiKeApp.getInstance().unReadMessages);
            for (AVIMMessage msg : JiKeApp.getInstance().unReadMessages) {
                if (msg.getConversationId().equals("0")) {
                    tempMessages.remove(msg);
                }
            }
            JiKeApp.getInstance().unReadMessages.clear();
            JiKeApp.getInstance().unReadMessages.addAll(tempMessages);
        }
    }

    @Subscribe
    public void onEvent(PushEvent pushEvent) {
        // Live notices are appended at the bottom and do not change mPullIndex; an event without
        // text is dropped.
        PushMessage message = new PushMessage();
        if (pushEvent.message != null) {
            message.setText(pushEvent.message);
            message.setTimestamp(pushEvent.time);
            mPushAdapter.addItem(message);
        }
    }
}
