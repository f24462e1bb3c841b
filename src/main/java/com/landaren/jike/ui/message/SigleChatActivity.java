/*
 * Opens a one-to-one chat by placing a ChatFragment over the activity's content view. onCreate
 * clears all notifications, reads memberId, conversationId and is_run, then calls startSigleChat.
 * With a non-empty conversation id it reuses that conversation and adds every member other than
 * the current user; without one it asks AVImClientManager to open a conversation with memberId.
 * Each member is looked up in the local Profile table. If none is found, a GET on /users/{uid}
 * with attr=profile adds the member at once and saves it, with its region, on a single background
 * executor. Touch dispatch also hides the soft keyboard when a press lands outside the focused
 * EditText's row.
 */
package com.landaren.jike.ui.message;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.google.gson.reflect.TypeToken;
import com.landaren.jike.R;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.account.Account;
import com.landaren.jike.domain.account.Profile;
import com.landaren.jike.domain.account.Region;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.fragment.ChatFragment;
import com.landaren.jike.util.AVImClientManager;
import com.landaren.jike.util.GsonUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.NotificationUtil;
import com.landaren.jike.util.StringUtil;
import com.landaren.jike.util.ThreadExecutor;
import com.landaren.jike.util.VolleyUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 发起单聊界面
 */
public class SigleChatActivity extends BaseActivity {
    private ChatFragment mChatFragment;
    private AVImClientManager clientManager;
    /**
     * Both come from the intent extras; when the conversation id is non-empty it wins over the
     * member id.
     */
    private String mMemberId, mConversationid;
    public static final String IS_RUN = "is_run";
    /**
     * When the intent has extras this defaults to true if is_run is absent; without extras it
     * stays false. onPause sets it to true, and its only reader is startSigleChat, called from
     * onCreate.
     */
    private boolean mIsAppRun;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sigle_chat_activity);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        //清除通知栏未读信息
        notificationManager.cancelAll();
        NotificationUtil.getInstance().mMessage.clear();
        initData();
        startSigleChat();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mIsAppRun = true;
    }

    public void initData() {
        mChatFragment = new ChatFragment();
        clientManager = AVImClientManager.getInstance();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            mMemberId = bundle.getString("memberId");
            mConversationid = bundle.getString("conversationId");
            mIsAppRun = getIntent().getBooleanExtra(IS_RUN, true);
        }
    }

    public void startSigleChat() {
        //表明这个对话之前创建过了，可以直接用对话id
        if (mConversationid != null && !"".equals(mConversationid)) {
            // The conversation is passed to the fragment even if the lookup returns null; members
            // are added only when it is non-null.
            AVIMConversation conversaion = clientManager.getClient().getConversation(mConversationid);
            mChatFragment.setConversation(conversaion);
            mChatFragment.setIsAppRun(mIsAppRun);
            if (conversaion != null) {
                //添加除自己以外的所有成员
                for (String member : conversaion.getMembers()) {
                    // Skips the current user's uid; for members [own uid, other] only other is
                    // added.
                    if (!mApp.user.getUid().equals(member)) {
                        addMember(member);
                    }
                }
            }
        } else {
            //没有对话id，按成员id打开对话
            clientManager.openConversation(mMemberId, mChatFragment);
            addMember(mMemberId);
            mChatFragment.setIsAppRun(mIsAppRun);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces the activity's content view with the fragment once its setup above is done.
        transaction.replace(android.R.id.content, mChatFragment);
        transaction.commit();
    }

    public void addMember(String userId) {
        if (userId != null) {
            // Fully qualified because the server model Profile is imported under the same simple
            // name; this is the locally stored one.
            List<com.landaren.jike.domain.account.user.Profile> users = com.landaren.jike.domain.account.user.Profile.where("uid=?", userId).find(com.landaren.jike.domain.account.user.Profile.class);
            // Only the first stored row is used; an empty result falls back to the network
            // request.
            if (users.size() > 0 && users.get(0) != null) {
                mChatFragment.addMember(users.get(0));
            } else {
                // 这里说明客户端没这个数据的存储
                httpGetUserProfile(userId);
            }
        }

    }

    public void httpGetUserProfile(final String uid) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("attr", "profile");
        VolleyUtil.getInstance().ajaxJson(
                this.mContext,
                Request.Method.GET,
                StringUtil.getInstance().strcatGetUrl(String.format("/users/%s", uid), params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response must parse with code 0 and a non-null account; otherwise
                        // nothing is added or saved.
                        BaseModel<Account> model = GsonUtil.getInstance().parseJsonValue(response, new TypeToken<BaseModel<Account>>(){});
                        final Account account = model.data;
                        if(model.code == 0
                                && account != null){
                            final Profile profile = account.profile;
                            if(profile != null){
                                // Only fields present in the response are copied; gender 0 is
                                // treated as unset, as are null avatar and nickname.
                                com.landaren.jike.domain.account.user.Profile user = new com.landaren.jike.domain.account.user.Profile();
                                user.setUid(account.uid);
                                if(profile.avatar != null){
                                    user.setAvatar(profile.avatar);
                                }
                                if(profile.nickname != null){
                                    user.setNickname(profile.nickname);
                                }
                                if(profile.gender != 0){
                                    user.setGender(profile.gender);
                                }
                                mChatFragment.addMember(user);
                            }
                            // Saving runs on ThreadExecutor's single executor with a separate
                            // Profile object. The user row is saved even when the response had no
                            // profile, with only the uid set.
                            ThreadExecutor.getInstance().sigleExcution.execute(new Runnable() {
                                @Override
                                public void run() {

                                    //把请求到的数据存入数据库
                                    com.landaren.jike.domain.account.user.Profile user = new com.landaren.jike.domain.account.user.Profile();
                                    user.setUid(account.uid);
                                    if(profile != null){
                                        Region region = profile.region;
                                        if(profile.avatar != null){
                                            user.setAvatar(profile.avatar);
                                        }
                                        if(profile.nickname != null){
                                            user.setNickname(profile.nickname);
                                        }
                                        if(profile.gender != 0){
                                            user.setGender(profile.gender);
                                        }
                                        if(region != null){
                                            // The region row is saved before being attached, and
                                            // pid and cid are stored as strings, e.g. 11 becomes
                                            // "11".
                                            com.landaren.jike.domain.account.user.Region userRegion = new com.landaren.jike.domain.account.user.Region();
                                            userRegion.setUid(account.uid);
                                            userRegion.setPcode(String.valueOf(region.pid));
                                            userRegion.setCcode(String.valueOf(region.cid));
                                            userRegion.save();
                                            user.setRegion(userRegion);
                                        }
                                    }
                                    user.save();
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request is only logged, so the member is not added to the
                        // fragment.
                        Log.i("MessageListPersenter:", error.toString());
                    }
                },
                null
        );
    }

    //为了让软件盘按照正确的方式隐藏，这里处理一下点击事件
    //思路，当点击编辑框以外的地方，就是隐藏软件盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, the keyboard is hidden if needed and the event is then passed down normally
        // so child views still receive it. Other actions go to the window, then fall back to
        // onTouchEvent.
        boolean ret = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // 如果不是落在EditText区域，则需要关闭输入法
            if (isShouldHideInput(v, ev)) {
                // v is non-null here, because isShouldHideInput returns true only for a non-null
                // EditText.
                InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            //必不可少，否则所有的组件都不会有TouchEvent了
            ret = super.dispatchTouchEvent(ev);
        } else {
            if (getWindow().superDispatchTouchEvent(ev)) {
                ret = true;
            } else {
                ret = onTouchEvent(ev);
            }
        }
        return ret;
    }

    //去判断有没有在EditText编辑框，如果没有在编辑框内，那么就隐藏键盘，
    // 如果有，什么都不动
    //EditText在整个窗口上的相对位置
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // The kept area spans the full screen width and the EditText's own height. For a field at
        // window y 1500 with height 120, a press at y 1560 keeps the keyboard and one at y 1400
        // hides it. The comparisons are strict, so edge pixels count as outside. Focus on anything
        // other than an EditText never hides the keyboard.
        if (v != null && v instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置.返回的是在窗口的坐标位置,最后是在像素单位下的
            v.getLocationInWindow(leftTop);
            int left = 0;
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = MetricUtil.getInstance().getWidthPx();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
