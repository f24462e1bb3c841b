package com.landaren.jike.ui.home;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.adapter.home.HomeListAdapter;
import com.landaren.jike.adapter.slide.SlideAdapter;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.domain.account.user.User;
import com.landaren.jike.domain.home.model.Banner;
import com.landaren.jike.domain.home.model.HomeBizEvalBean;
import com.landaren.jike.domain.home.model.HomeBizFullImgBean;
import com.landaren.jike.domain.home.model.HomeBizSerBean;
import com.landaren.jike.domain.home.model.HomeScrollBlkBean;
import com.landaren.jike.domain.home.model.HomeScrollCateBean;
import com.landaren.jike.domain.home.model.HomeScrollSerBean;
import com.landaren.jike.domain.home.model.HomeTipsBean;
import com.landaren.jike.domain.home.model.Hub;
import com.landaren.jike.domain.home.model.MultiItemBean;
import com.landaren.jike.domain.home.model.TaskAccept;
import com.landaren.jike.domain.home.model.TaskRelease;
import com.landaren.jike.domain.message.model.ChatMessage;
import com.landaren.jike.domain.order.detail.model.OrderDetail;
import com.landaren.jike.event.PushEvent;
import com.landaren.jike.event.UpAvatarEvent;
import com.landaren.jike.event.message.MessageEvent;
import com.landaren.jike.ui.business.BusinessActivity;
import com.landaren.jike.ui.fragment.BaseFragment;
import com.landaren.jike.ui.friend.FriendActivity;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.ui.message.conversations.MessageListActivity;
import com.landaren.jike.ui.person.mycenter.MyCenterActivity;
import com.landaren.jike.ui.register.RegisterActivity;
import com.landaren.jike.ui.seek.SeekListActivity;
import com.landaren.jike.ui.setting.SettingActivity;
import com.landaren.jike.ui.task.all.TaskListActivity;
import com.landaren.jike.ui.wallet.WalletActivity;
import com.orhanobut.logger.Logger;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.NotificationUtil;
import com.landaren.jike.util.StringUtil;
import com.landaren.jike.util.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.litepal.crud.DataSupport;

/**
 * 主页
 */
public class HomeFragment extends BaseFragment implements HomeContract.View {
    public static final String SEEK_HINTS = "seek_hints";
    private HomeActivity       mActivity;
    private HomeListAdapter    mHomeListAdapter;
    private HomeContract.Presenter mHomePresenter;
    private SlideAdapter          mSlideAdapter;
    private RelativeLayout        mHomeHeard;
    public  DrawerLayout          mSlideLayout;
    private TextView              mUserName;
    private SwipeRefreshLayout mRefreshLayout;

    private String[] mSlideOptions = {"任务", "钱包", "消息", "生意", "邀请好友", "设置"};

    private LinkedHashSet<ChatMessage> mChatMessages;
    private SimpleDraweeView mHeadView;
    private ListView         mHomeContent;
    private EditText         mSeekEditView;
    private Object[]         mSeekHints;
    private TextView         mSlideButton;
    private ListView         mSlideListView;

    public static HomeFragment newInstance(Bundle bundle) {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.home_layout);
        mActivity = (HomeActivity) getActivity();
        mSlideAdapter = new SlideAdapter(mContext, R.layout.slide_inflater);
        mHomeListAdapter = new HomeListAdapter(mActivity, mActivity.mDecorView, mActivity);
        getIntentData();
    }

    @Override public void setPresenter(@NonNull HomeContract.Presenter presenter) {
        mHomePresenter = presenter;
    }

    @Override public void onResume() {
        super.onResume();
        mHomePresenter.subscribe();
    }

    @Override public void onPause() {
        super.onPause();
        Logger.i("home onPause");
        mHomePresenter.unsubscribe();
    }

    @Override public void onStop() {
        super.onStop();
        mHomePresenter.saveUnreadMessage();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (mSlideLayout.isDrawerOpen(Gravity.START)) mSlideLayout.closeDrawer(Gravity.START);
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void initView(View v, Bundle savedInstanceState) {
        super.initView(v, savedInstanceState);

        EventBus.getDefault().register(this);
        initSlide(v);
        initHeard();
        initListView(v);
        mRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.home_ptrFragme);
        mRefreshLayout.setColorSchemeResources(R.color.base_blue);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                mHomePresenter.onRefresh();
            }
        });
    }

    /**
     * 初始化主体
     */
    public void initListView(View v) {
        mHomeContent = (ListView) v.findViewById(R.id.home_content_list);
        mHomeContent.addHeaderView(mHomeHeard);
        View footView = new View(mContext);
        footView.setLayoutParams(
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        MetricUtil.getInstance().dp2px(90f)));
        mHomeContent.addFooterView(footView);
        mHomeContent.setAdapter(mHomeListAdapter);
    }

    /**
     * 初始化侧滑布局
     * 设置点击事件
     */
    public void initSlide(View v) {
        mSlideLayout = (DrawerLayout) v.findViewById(R.id.drawer_layout);
        mHeadView = (SimpleDraweeView) v.findViewById(R.id.user_head);
        mUserName = (TextView) v.findViewById(R.id.user_name);
        mSlideListView = (ListView) v.findViewById(R.id.slide_list);
        mHeadView.setOnClickListener(onClickListener);
        mUserName.setOnClickListener(onClickListener);
        mSlideListView.setAdapter(mSlideAdapter);

        mSlideAdapter.putItems(Arrays.asList(mSlideOptions));
        mSlideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String option = (String) adapterView.getItemAtPosition(i);
                mHomePresenter.sideViewClick(option);
            }
        });

        mSlideLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                mSeekEditView.setEnabled(false);
            }

            @Override public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                mSeekEditView.setEnabled(true);
            }
        });
    }

    /**
     * 头像的点击事件
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (UserManager.getInstance().getUser().getUid() != null) {
                startMyCenter();
            } else {
                mHomePresenter.startLogin();
            }
        }
    };

    /**
     * 进入个人中心
     */
    public void startMyCenter() {
        Intent intent = new Intent(mActivity, MyCenterActivity.class);
        startActivity(intent);
    }

    /**
     * 初始化Heard
     * 设置点击事件
     */
    public void initHeard() {
        mHomeHeard = (RelativeLayout) mActivity.getLayoutInflater()
                .inflate(R.layout.home_head_layout, null);
        mSeekEditView = (EditText) mHomeHeard.findViewById(R.id.seek_text);
        if (mSeekHints != null) {
            Random random = new Random();
            int    i      = random.nextInt(mSeekHints.length);
            mSeekEditView.setHint(mSeekHints[i].toString());
        }
        mSeekEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;
                if (i == EditorInfo.IME_ACTION_SEARCH || (
                        keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    mHomePresenter.startSearch();
                    handled = true;
                }
                return handled;
            }
        });
        mSlideButton = (TextView) mHomeHeard.findViewById(R.id.slide_button);
        mSlideButton.setTypeface(mActivity.mTypeFace);

        mSlideButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                toggleLeftSliding();
            }
        });
    }

    public void toggleLeftSliding() {
        if (mSlideLayout.isDrawerOpen(Gravity.START)) {
            mSlideLayout.closeDrawer(Gravity.START);
        } else {
            mSlideLayout.openDrawer(Gravity.START);
        }
    }

    @Override public void startLoginActivity() {
        String uid = AppConfig.getInstance().getUid();
        if (uid != null) {
            List<User> users = DataSupport.where("uid=?", uid).find(User.class);
            if (users == null || users.size() == 0) {
                Intent intent = new Intent(mActivity, RegisterActivity.class);
                intent.putExtra("activity_name",
                        new ComponentName(mActivity.getPackageName(), HomeActivity.class.getName())
                                .getClassName());
                startActivity(intent);
                return;
            }
        }
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("activity_name",
                new ComponentName(mActivity.getPackageName(), HomeActivity.class.getName())
                        .getClassName());
        startActivity(intent);
    }

    /**
     * 加载头像
     *
     * @param headUrl 头像的URL
     */
    public void loadHeadImage(String headUrl) {
        String format =
                String.format("/1/w/%d/format/webp/interlace/1", MetricUtil.getInstance().dp2px(96f));
        String url;
        if (headUrl != null && !"".equals(headUrl)) {
            if (headUrl.startsWith("/storage")) {
                url = "file://" + headUrl;
            } else {
                url = StringUtil.getInstance().strcatImageUrl(headUrl, format);
            }
        } else {
            String defaultHeadUrl = AppConfig.getInstance().getDefaultHeadUrl();
            url = StringUtil.getInstance().strcatImageUrl(defaultHeadUrl, format);
        }

        if (url != null) {
            Uri uri = Uri.parse(url);
            if (uri != null) mHeadView.setImageURI(uri);
        }
    }

    /**
     * 更换头像事件
     *
     * @param event 事件
     */
    @Subscribe public void onEvent(UpAvatarEvent event) {
        loadHeadImage(event.avatarUrl);
    }

    /**
     * 收到消息事件
     *
     * @param event 事件
     */
    @Subscribe public void onEvent(MessageEvent event) {
        if (mHomeListAdapter.isRefreshUnMessage()) {
            Logger.i("HomeListAdapter this is first message from event");
            LinkedHashSet<ChatMessage> message = new LinkedHashSet<ChatMessage>();
            AVIMMessage                aviMessage   = event.message;
            ChatMessage                chatMessage  = new ChatMessage();
            chatMessage.conversationId = aviMessage.getConversationId();
            chatMessage.from = aviMessage.getFrom();
            chatMessage.content = aviMessage.getContent();
            chatMessage.time = aviMessage.getTimestamp();
            chatMessage.count = "1";
            message.add(chatMessage);
            refreshUnRead(message);
        } else {
            mHomeListAdapter.formatMessage(event.message);
        }
    }

    @Subscribe public void onEvent(PushEvent event) {
        if (mHomeListAdapter.isRefreshUnMessage()) {
            LinkedHashSet<ChatMessage> message     = new LinkedHashSet<ChatMessage>();
            ChatMessage                chatMessage = new ChatMessage();
            chatMessage.content = event.message;
            chatMessage.time = event.time;
            chatMessage.nickName = "即刻通知";
            chatMessage.headUrl = AppConfig.getInstance().getNotifyAvatarUrl();
            chatMessage.count = AppConfig.getInstance().getPushCount();
            chatMessage.conversationId = "0";
            chatMessage.from = "100";
            message.add(chatMessage);
            refreshUnRead(message);
        } else {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.content = event.message;
            chatMessage.time = event.time;
            chatMessage.nickName = "即刻通知";
            chatMessage.headUrl = AppConfig.getInstance().getNotifyAvatarUrl();
            chatMessage.count = AppConfig.getInstance().getPushCount();
            chatMessage.conversationId = "0";
            chatMessage.from = "100";
            mHomeListAdapter.formatMessage(chatMessage);
        }
    }

    @Override public void putItems(ArrayList<String> items) {
        mHomeListAdapter.putItems(items);
    }

    @Override public void setTaskReleases(ArrayList<TaskRelease> taskReleases) {
        mHomeListAdapter.setTaskReleases(taskReleases);
    }

    @Override public void setTaskAccepts(ArrayList<TaskAccept> taskAccepts) {
        mHomeListAdapter.setTaskAccepts(taskAccepts);
    }

    @Override public void setBanners(ArrayList<Banner> banners) {
        mHomeListAdapter.setBanners(banners);
    }

    @Override public void setTaskSquare(Hub.TaskSquareBean taskSquareBean) {
        mHomeListAdapter.setTaskSquare(taskSquareBean);
    }

    @Override public void startTaskActivity(String uid) {
        if (uid != null) {
            Intent intent = new Intent(mContext, TaskListActivity.class);
            startActivity(intent);
        } else {
            startLoginActivity();
        }
    }

    @Override public void startMessageActivity(String uid) {
        if (uid != null) {
            Intent intent = new Intent(mContext, MessageListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("unread_message", mChatMessages);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            startLoginActivity();
        }
    }

    @Override public void startSettingActivity() {
        Intent intent = new Intent(mContext, SettingActivity.class);
        startActivity(intent);
    }

    @Override public void startFriendActivity() {
        Intent intent = new Intent(mContext, FriendActivity.class);
        startActivity(intent);
    }

    @Override public void startSeekActivity() {
        String inputned = mSeekEditView.getText().toString().replaceAll("\\s*", "");
        if (!"".equals(inputned)) {
            Intent intent = new Intent(mActivity, SeekListActivity.class);
            intent.putExtra("seek_content", mSeekEditView.getText().toString());
            startActivity(intent);
            mSeekEditView.setText("");
        }
    }

    @Override public void startWalletActivity(@NonNull String uid) {
        if (uid != null) {
            Intent intent = new Intent(mContext, WalletActivity.class);
            startActivity(intent);
        } else {
            startLoginActivity();
        }
    }

    @Override public void showUser(Profile user) {
        loadHeadImage(user.getAvatar());
        if (user.getNickname() != null) {
            mUserName.setText(user.getNickname());
        } else {
            mUserName.setText("");
        }
    }

    @Override public void clearNotification() {
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        NotificationUtil.getInstance().mMessage.clear();
    }

    @Override public Collection<ChatMessage> getUnreadMessage() {
        return mHomeListAdapter.getmUnreadMessage();
    }

    @Override public void refreshComplete() {
        mRefreshLayout.setRefreshing(false);
    }

    @Override public void refreshUnRead(LinkedHashSet<ChatMessage> chatMessages) {
        Logger.i("HomeListAdapter start refresh with " + chatMessages.size());
        mChatMessages = chatMessages;
        mHomeListAdapter.setUnreadMessages(chatMessages);
        mHomeListAdapter.addUnReadAtPoint();
    }

    @Override public void getIntentData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mSeekHints = (Object[]) bundle.get(SEEK_HINTS);
        } else {
            mSeekHints = AppConfig.getInstance().getSeekHints().split(",");
        }
    }

    @Override public void startBusinessActivity(@NonNull String uid) {
        if (uid != null) {
            Intent intent = new Intent(mContext, BusinessActivity.class);
            startActivity(intent);
        } else {
            startLoginActivity();
        }
    }

    @Override public void setOrders(ArrayList<OrderDetail> orders) {
        mHomeListAdapter.setOrders(orders);
    }

    @Override public void setOrdersAccepts(ArrayList<OrderDetail> orders) {
        mHomeListAdapter.setOrdersAccepts(orders);
    }

    @Override public void setSytleBannerDef(MultiItemBean<HomeScrollCateBean> multiItemBean) {
        mHomeListAdapter.setMultiItem(multiItemBean);
    }

    @Override public void setSytleBannerLN(MultiItemBean<HomeScrollCateBean> multiItemBean) {
        mHomeListAdapter.setMultiItem(multiItemBean);
    }

    @Override public void setSytleScrollBlk(MultiItemBean<List<HomeScrollBlkBean>> multiItemBean) {
        mHomeListAdapter.setMultiItem(multiItemBean);
    }

    @Override public void setSytleScrollSer(MultiItemBean<List<HomeScrollSerBean>> multiItemBean) {
        mHomeListAdapter.setMultiItem(multiItemBean);
    }

    @Override public void setSytleScrollCate(MultiItemBean<List<HomeScrollCateBean>> multiItemBean) {
        mHomeListAdapter.setMultiItem(multiItemBean);
    }

    @Override public void setSytleKlotskiL(MultiItemBean<List<HomeScrollCateBean>> multiItemBean) {
        mHomeListAdapter.setMultiItem(multiItemBean);
    }

    @Override public void setSytleKlotskiR(MultiItemBean<List<HomeScrollCateBean>> multiItemBean) {
        mHomeListAdapter.setMultiItem(multiItemBean);
    }

    @Override public void setSytleBizSerFullimg(MultiItemBean<List<HomeBizFullImgBean>> multiItemBean) {
        mHomeListAdapter.setMultiItem(multiItemBean);
    }

    @Override public void setSytleBizSerSer(MultiItemBean<List<HomeBizSerBean>> multiItemBean) {
        mHomeListAdapter.setMultiItem(multiItemBean);
    }

    @Override public void setSytleBizSerEval(MultiItemBean<List<HomeBizEvalBean>> multiItemBean) {
        mHomeListAdapter.setMultiItem(multiItemBean);
    }

    @Override public void setSytleTips(MultiItemBean<List<HomeTipsBean>> multiItemBean) {
        mHomeListAdapter.setMultiItem(multiItemBean);
    }
}
