/*
 * Hosts a ChatFragment for a one-to-one chat and feeds it the conversation and the member profiles
 * it displays. onCreate clears all notifications, reads the intent extras in initData and then
 * calls startSigleChat, which either looks up an existing conversation by id or asks
 * AVImClientManager to open one for the given member; each member goes through addMember, which
 * prefers a locally stored Profile and otherwise fetches the user from AccountRepository. onResume
 * reopens the IM client for the logged-in uid and records the outcome as the manager's login flag.
 * Touch handling closes the soft keyboard and the fragment's select view when a press lands
 * outside them.
 */
package com.landaren.jike.ui.message.siglechat;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.account.AccountRepository;
import com.landaren.jike.domain.account.local.AccountLocalDataSource;
import com.landaren.jike.domain.account.remote.AccountRemoteDataSource;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.domain.account.user.User;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.fragment.ChatFragment;
import com.landaren.jike.util.AVImClientManager;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.NotificationUtil;
import com.landaren.jike.util.UserManager;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 单聊
 */
public class SigleChatActivity extends BaseActivity {

    /**
     * Intent extra keys for the app-running flag and for the page that opened this screen.
     */
    public static final String IS_RUN     = "is_run";
    public static final String FROMPAGER = "from_pager";
    public String mFromPager;
    private ChatFragment      mChatFragment;
    private String            mMemberId;
    private String            mConversationid;
    /**
     * Comes from the IS_RUN extra, defaulting to true when extras exist but that key is absent,
     * and stays false when the intent has no extras at all; onPause sets it to true.
     */
    private boolean           mIsAppRun;
    private AVImClientManager clientManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sigle_chat_activity);
        /**
         * 清除通知
         */
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification of the app is cancelled, not only those for this chat, and
        // NotificationUtil's cached messages are emptied with them.
        manager.cancelAll();
        NotificationUtil.getInstance().mMessage.clear();
        // The fragment must be found before startSigleChat, which calls into it on both of its
        // paths.
        mChatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
        initData();
        startSigleChat();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsAppRun = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; a null exception marks the IM login as done, and any exception
        // marks it failed.
        AVImClientManager.getInstance().open(AppConfig.getInstance().getUid(), new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
                if (e == null) {
                    AVImClientManager.getInstance().setLoginIm(true);
                } else {
                    AVImClientManager.getInstance().setLoginIm(false);
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    public void initData() {
        clientManager = AVImClientManager.getInstance();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mMemberId = extras.getString("memberId");
            mConversationid = extras.getString("conversationId");
            mIsAppRun = getIntent().getBooleanExtra(IS_RUN, true);
            mFromPager = getIntent().getStringExtra(FROMPAGER);
        }
    }

    /**
     * 开启聊天
     */
    public void startSigleChat() {
        // A null or empty conversation id means no conversation is known yet, so one is opened
        // from the member id instead.
        if (mConversationid != null && !"".equals(mConversationid)) {
            AVIMConversation conversation = clientManager.getClient().getConversation(mConversationid);
            mChatFragment.setConversation(conversation);
            mChatFragment.setIsAppRun(mIsAppRun);
            // Members are added only when the lookup found a conversation, and every member except
            // the logged-in user is added, so a two-person chat adds just the other party.
            if (conversation != null) {
                List<String> users = conversation.getMembers();
                for (String uid : users) {
                    if (!UserManager.getInstance().getUser().getUid().equals(uid)) {
                        addMember(uid);
                    }
                }
            }
        } else {
            // Only mMemberId is added on this path; the manager receives the fragment together
            // with the member id.
            clientManager.openConversation(mMemberId, mChatFragment);
            addMember(mMemberId);
            mChatFragment.setIsAppRun(mIsAppRun);
        }
    }

    /**
     * 设置聊天对象
     *
     * @param memberId 聊天对象ID
     */
    public void addMember(String memberId) {
        // A null id is ignored, and the first stored Profile with that uid is used when one
        // exists.
        if (memberId != null) {
            List<Profile> users = Profile.where("uid=?", memberId).find(Profile.class);
            if (users.size() > 0 && users.get(0) != null) {
                mChatFragment.addMember(users.get(0));
            } else {
                // With no stored profile, the user is fetched with the "profile" field and handled
                // on the main thread; a missing profile is skipped and an error's message is
                // passed to HttpErrorUtil.
                AccountRepository.getInstance(AccountRemoteDataSource.getInstance(), AccountLocalDataSource.getInstance())
                                 .getUser(memberId, "profile")
                                 .observeOn(AndroidSchedulers.mainThread())
                                 .subscribe(new Subscriber<User>() {
                                     @Override
                                     public void onCompleted() {

                                     }

                                     @Override
                                     public void onError(Throwable e) {
                                         HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                                     }

                                     @Override
                                     public void onNext(User account) {
                                         Profile profile = account.getProfile();
                                         if (profile != null) {
                                             mChatFragment.addMember(profile);
                                         }
                                     }
                                 });
            }
        }
    }

    /**
     * 屏幕点击事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press-down checks the keyboard and the select view, and the press itself still
        // reaches the views through the superclass.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            if (isShouldHideSelect(ev)) {
                mChatFragment.hideSelectView();
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 判断点击位置是否需要隐藏软键盘
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns false when nothing or a non-EditText has focus. Otherwise the keyboard stays for
        // a press inside the band from x 0 to the field's width and between its top and bottom in
        // the window, or in the same rows beyond width plus 48dp; every other press, exact edges
        // included, hides it. With a 600-pixel-wide field at 3x density, the second region is x
        // above 744.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = 0;
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = v.getWidth();
            if ((event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)
                || (event.getX() > MetricUtil.getInstance().dp2px(48.0F) + right && event.getY() > top && event.getY() < bottom)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断点击位置是否在选择区域之外
     */
    public boolean isShouldHideSelect(MotionEvent event) {
        // Only while the select view shows: the kept region is the bottom band of the screen whose
        // height is getSelectTop. With a 1920-pixel screen and 600 from getSelectTop, presses with
        // y between 1320 and 1920 keep it and all others hide it.
        if (mChatFragment.isSelectViewShow()) {
            int width = MetricUtil.getInstance().getWidthPx();
            int height = MetricUtil.getInstance().getHeightPx();
            int left = 0;
            int top = height - mChatFragment.getSelectTop();
            int bottom = height;
            int right = width;
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
