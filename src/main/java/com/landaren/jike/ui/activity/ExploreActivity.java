/*
 * Displays another user's profile: a header with avatar, name and a job or city line, a two-page
 * pager of that user's services and introduction, and actions to chat with the user or share the
 * profile. initData reads the service list, the selected service, the user id and the intro from
 * the Intent, then asks the user provider for the full UserInfo. Only a "0" response code fills
 * mUserInfo and builds the pager and header in initUI. Sharing reads mUserInfo, so the share
 * dialog does nothing until that request has succeeded. Link copying shortens the profile URL over
 * HTTP on a background thread and posts its UI work back through the app's main-thread handler.
 */
package com.landaren.jike.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.landaren.jike.JiKeApp;
import com.avoscloud.chat.ui.chat.ChatRoomActivity;
import com.google.gson.Gson;
import com.landaren.jike.R;
import com.landaren.jike.adapter.FragmentAdapter;
import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.base.BaseFragment;
import com.landaren.jike.chat.service.CacheService;
import com.landaren.jike.http.Urls;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.manager.port.IDialogManager;
import com.landaren.jike.model.JikeService;
import com.landaren.jike.model.UserInfo;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.GetUserInfoResponse;
import com.landaren.jike.model.response.ShortlenResponse;
import com.landaren.jike.provider.port.IUserProvider;
import com.landaren.jike.ui.fragment.dialog.ShareDialog;
import com.landaren.jike.ui.fragment.explore.profile.ExploreProfileInfoFragment;
import com.landaren.jike.ui.fragment.explore.profile.ExploreProfileServiceFragment;
import com.landaren.jike.util.LoaderImageUtils;
import com.landaren.jike.util.ShareUtil;
import com.landaren.jike.util.UrlUtils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.widget.TabPageIndicator;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 浏览另一个人的资料
 */
public class ExploreActivity extends BaseActivity implements IUserProvider, IDialogManager {

    /**
     * Pages of the pager in tab order, services first and intro second; built by initFragments.
     */
    private List<BaseFragment> mFragmentList;

    /**
     * Tab titles matched to mFragmentList by position; filled by initPagerTitle when the adapter
     * is constructed.
     */
    private List<String> mPagerTitles;

    private CircleImageView mPortraitIv;

    private TextView mNameTv;

    private TextView mPersonTitleTv;

    private List<JikeService> mServiceList;

    /**
     * Service passed in by the caller; its userId, nickName and avatar drive the chat target and
     * the header avatar.
     */
    private JikeService mService;

    /**
     * Profile owner's id from the "UserId" extra, 0 when absent; used for the info request and in
     * both shared URLs.
     */
    private int mUserId;

    private ViewPager mViewPager;

    private TabPageIndicator mTabPageIndicator;

    private ImageLoader mImageLoader;

    private ExploreFragmentAdapter mAdapter;

    /**
     * Stays null until the info request returns code "0"; the share and copy paths read it.
     */
    private UserInfo mUserInfo;

    /**
     * getStringExtra returns null when the "intro" extra is absent, replacing this initial empty
     * string.
     */
    String mIntro = "";

    /**
     * Set by showShareDialog; the share and copy callbacks dismiss it once they finish.
     */
    private ShareDialog mShareDialog;

    /**
     * Share thumbnail; filled on a worker thread after the info arrives, and replaced by the app
     * icon if still null when sharing.
     */
    private Bitmap mUserPortrait;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_explore);
    }

    @Override
    protected void findViews() {
        mTabPageIndicator = getViewById(R.id.indicator);
        mViewPager = getViewById(R.id.viewPager);
        mPortraitIv = getViewById(R.id.iv_portrait);
        mNameTv = getViewById(R.id.tv_name);
        mPersonTitleTv = getViewById(R.id.tv_title);
    }

    @Override
    protected void setListeners() {
        getViewById(R.id.ib_back).setOnClickListener(this);
        getViewById(R.id.ll_chat).setOnClickListener(this);
        getViewById(R.id.ib_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.ll_chat:
                chat();
                break;
            case R.id.ib_send:
                showShareDialog();
                break;
        }
    }

    /**
     * Gender 1 picks the title with 他, any other value the one with 她. Dialog index 0 and 1 are
     * passed on as the share type, index 2 copies a link.
     */
    private void showShareDialog() {
        if (mUserInfo == null) {
            return;
        }
        String title;
        if (mUserInfo.gender == 1) {
            title = "分享他的名片";
        } else {
            title = "分享她的名片";
        }
        mShareDialog = mDialogManager.showShareDialog(ExploreActivity.this, title, new ShareDialog.OnShareSelectedListener() {
            @Override
            public void onShareSelected(int index) {
                switch (index) {
                    case 0:
                        share2WechatOrMoments(0);
                        break;
                    case 1:
                        share2WechatOrMoments(1);
                        break;
                    case 2:
                        // URLEncoder throws only for an unknown charset name, and utf-8 is a
                        // charset every Java platform supports, so this catch only logs.
                        try {
                            copyLink();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }


    /**
     * Builds the public profile URL, asks the Weibo short-URL endpoint to shorten it, then copies
     * a teaser sentence plus the first short URL to the clipboard. enqueue runs the request off
     * the main thread, so every outcome posts its toast and dialog dismissal to the main-thread
     * handler.
     */
    private void copyLink() throws UnsupportedEncodingException {
        String targetUrl = Urls.SHAPE_BASE_URL + "jike/user/?id=" + mUserId + "&pt=1";
        // The long URL is percent-encoded so its ? and & stay inside url_long's value: for id 42
        // the tail "?id=42&pt=1" is sent as %3Fid%3D42%26pt%3D1.
        String shapeShortUrl = "https://api.weibo.com/2/short_url/shorten.json?source=YOUR_WEIBO_APP_KEY&url_long="
                + URLEncoder.encode(targetUrl, "utf-8");
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url(shapeShortUrl).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                JiKeApp.getInstance().getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "网络异常,复制失败", Toast.LENGTH_SHORT).show();
                        mShareDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody body = response.body();
                String shortLen = body.string();
                Gson gson = new Gson();
                final ShortlenResponse shortlenResponse = gson.fromJson(shortLen, ShortlenResponse.class);
                // The body is parsed before the status check; a non-success status, a null result
                // or an empty urls list all take the same failure path.
                if (!response.isSuccessful() || shortlenResponse == null || shortlenResponse.urls == null
                        || shortlenResponse.urls.isEmpty()) {
                    JiKeApp.getInstance().getMainThreadHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "复制失败", Toast.LENGTH_SHORT).show();
                            mShareDialog.dismiss();
                        }
                    });
                    return;
                }
                JiKeApp.getInstance().getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String shareContent;
                        // With a company set, the text runs company, title and nickname together;
                        // otherwise it names the nickname alone, the same rule as the share title.
                        if(!TextUtils.isEmpty(mUserInfo.company))
                            shareContent = "我在「即刻」偶遇" + mUserInfo.company+ mUserInfo.title + mUserInfo.nickName
                                    + "，速度围观";
                        else
                            shareContent = "我在「即刻」偶遇" + mUserInfo.nickName + "，速度围观";

                        // Only the first short URL in the response is used.
                        ShareUtil.copy(shareContent + shortlenResponse.urls.get(0).url_short, getApplicationContext());
                        Toast.makeText(getApplicationContext(), "复制成功", Toast.LENGTH_SHORT).show();
                        mShareDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Shares a web card for the profile; shareType comes straight from the dialog index (0 or 1)
     * and is passed to ShareUtil unchanged. The bundled app icon stands in when the avatar has not
     * loaded yet or avatarUrl was empty.
     */
    private void share2WechatOrMoments(int shareType) {
        String webpageUrl = Urls.SHAPE_BASE_URL + "jike/user/?id=" + mUserId + "&pt=1";
        if (mUserPortrait == null) {
            mUserPortrait = BitmapFactory.decodeResource(getResources(), R.drawable.jike_app_icon);
        }
        String shareTitle;
        if (!TextUtils.isEmpty(mUserInfo.company))
            shareTitle = "我在「即刻」偶遇" + mUserInfo.company + mUserInfo.title + mUserInfo.nickName
                    + "，速度围观";
        else
            shareTitle = "我在「即刻」偶遇" + mUserInfo.nickName + "，速度围观";

        String description;
        // The description is the user's intro when present; otherwise a fixed sentence whose
        // pronoun is 她 for gender 2 and 他 for any other value, whereas showShareDialog tests
        // gender 1.
        if(!TextUtils.isEmpty(mUserInfo.intro))
            description = mUserInfo.intro;
        else {
            String nick;
            if(mUserInfo.gender == 2)
                nick = "她";
            else
                nick = "他";
            description = "幸福来得太突然，原来"+ nick +"就在这里!";
        }

        ShareUtil.shareToWeiXin(getApplicationContext(), shareTitle, webpageUrl, description, mUserPortrait, shareType);
        mShareDialog.dismiss();
    }

    /**
     * Opens a one-to-one chat with the owner of the passed service and does nothing when no
     * Service extra was given. The peer's chat UserInfo comes from mService, the current user's
     * from mUserProvider, and the room is keyed by the peer id as a string.
     */
    private void chat() {
        if (mService != null) {
            com.avoscloud.leanchatlib.model.UserInfo user = new com.avoscloud.leanchatlib.model.UserInfo();
            user.setUserId(mService.userId + "");
            user.setUsername(mService.nickName);
            user.setAvatarUrl(mService.userAvatarUrl);

            com.avoscloud.leanchatlib.model.UserInfo userInfo = new com.avoscloud.leanchatlib.model.UserInfo();
            userInfo.setUserId(mUserProvider.getUserId() + "");
            userInfo.setAvatarUrl(mUserProvider.avatarUrl);
            userInfo.setUsername(mUserProvider.userName);

            CacheService.registerUser(user);
            ChatRoomActivity.chatByUserId(this, String.valueOf(mService.userId), user, userInfo);
        }
    }

    @Override
    protected void initData() {
        mImageLoader = ImageLoader.getInstance();
        Intent intent = getIntent();
        // Unchecked cast; the caller must put a List of JikeService under this key.
        mServiceList = (List<JikeService>) intent.getSerializableExtra("ServiceList");
        mService = (JikeService) intent.getSerializableExtra("Service");
        mUserId = intent.getIntExtra("UserId", 0);
        mIntro = intent.getStringExtra("intro");
        mUserProvider.getUserInfoByUserId(String.valueOf(mUserId), new AccessListener() {
            @Override
            public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
                // Only code "0" counts as success; any other code shows a toast and leaves the
                // header and pager empty.
                if ("0".equals(response.code)) {
                    GetUserInfoResponse res = (GetUserInfoResponse) model;
                    mUserInfo = res.userInfo;
                    if (!TextUtils.isEmpty(mUserInfo.avatarUrl)) {
                        // loadImageSync blocks, so it runs on a new thread; initUI does not wait
                        // for it, so mUserPortrait can still be null at share time.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mUserPortrait = ImageLoader.getInstance().loadImageSync(
                                        UrlUtils.handlerUrl(mUserInfo.avatarUrl, true, true)
                                );
                            }
                        }).start();
                    }
                    initUI();
                } else {
                    Toast.makeText(getApplicationContext(), "获取用户信息失败,请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the pager and header from mUserInfo and mService, and runs only after a successful
     * info response. The header avatar comes from mService, not from mUserInfo.
     */
    private void initUI() {
        initFragments();
        mAdapter = new ExploreFragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mAdapter);
        mTabPageIndicator.setViewPager(mViewPager, 0);
        if (!TextUtils.isEmpty(mService.userAvatarUrl)) {
            String url = UrlUtils.handlerUrl(mService.userAvatarUrl, true, true);
            LoaderImageUtils.displayImage(url, mPortraitIv);
        }
        mNameTv.setText(mUserInfo.nickName);
        StringBuilder builder = new StringBuilder();
        // Subtitle rules: with neither company nor title it shows the city alone, or hides the
        // view when there is no city; with a company it shows "company title" plus ", city"; with
        // only a title it shows the title plus ", city". Example: company X, title Designer, city
        // Paris gives "X Designer, Paris".
        if(TextUtils.isEmpty(mUserInfo.company) && TextUtils.isEmpty(mUserInfo.title)) {
            if(!TextUtils.isEmpty(mUserInfo.cityName)) {
                builder.append(mUserInfo.cityName);
                mPersonTitleTv.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the view's space in the layout.
                mPersonTitleTv.setVisibility(View.INVISIBLE);
            }
        } else if(!TextUtils.isEmpty(mUserInfo.company)){
            builder.append(mUserInfo.company+" ");
            builder.append(mUserInfo.title);
            if(!TextUtils.isEmpty(mUserInfo.cityName))
                builder.append(", "+mUserInfo.cityName);
            mPersonTitleTv.setVisibility(View.VISIBLE);
        } else {
            builder.append(mUserInfo.title);
            if(!TextUtils.isEmpty(mUserInfo.cityName))
                builder.append(", "+mUserInfo.cityName);
            mPersonTitleTv.setVisibility(View.VISIBLE);
        }
        mPersonTitleTv.setText(builder.toString());
    }

    /**
     * The service page gets only the list; the info page gets the selected service, the user id,
     * the intro and the fetched UserInfo, so this must run after mUserInfo is set. The order of
     * mFragmentList is the tab order and must stay aligned with mPagerTitles.
     */
    private void initFragments() {
        ExploreProfileServiceFragment serviceFragment = new ExploreProfileServiceFragment();
        Bundle bundleService = new Bundle();
        bundleService.putSerializable("ServiceList", (Serializable) mServiceList);
        serviceFragment.setArguments(bundleService);

        ExploreProfileInfoFragment infoFragment = new ExploreProfileInfoFragment();
        Bundle bundleInfo = new Bundle();
        bundleInfo.putSerializable("Service", mService);
        bundleInfo.putInt("UserId", mUserId);
        bundleInfo.putString("intro", mIntro);
        bundleInfo.putSerializable("UserInfo", mUserInfo);
        infoFragment.setArguments(bundleInfo);
        mFragmentList = new ArrayList<>();
        mFragmentList.add(serviceFragment);
        mFragmentList.add(infoFragment);
    }


    /**
     * These constants hold the same key strings that initData and initFragments spell out as
     * literals.
     */
    private static final String SERVICE_LIST = "ServiceList";
    private static final String SERVICE = "Service";
    private static final String USERID = "UserId";
    private static final String INTRO = "intro";
    private static final String USERINFO = "UserInfo";

    /**
     * Tab 0 reads 她的服务 for gender 2 and 他的服务 otherwise, also when mUserInfo is null; tab 1 is
     * always the personal-intro title.
     */
    private void initPagerTitle() {
        mPagerTitles = null;
        mPagerTitles = new ArrayList<>();
        String serStr;
        if(mUserInfo != null) {
            if(mUserInfo.gender == 2) {
                serStr = "她的服务";
            } else {
                serStr = "他的服务";
            }
        } else {
            serStr = "他的服务";
        }
        mPagerTitles.add(serStr);
        mPagerTitles.add("个人简介");
    }

    /**
     * Titles are built in the constructor from the current mUserInfo, so they reflect the gender
     * at the time the adapter is created; getPageTitle indexes them by page position.
     */
    private class ExploreFragmentAdapter extends FragmentAdapter {
        public ExploreFragmentAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
            super(fm, fragmentList);
            initPagerTitle();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mPagerTitles.get(position);
        }
    }
}
