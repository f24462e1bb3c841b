/*
 * Shows the user panel: avatar, nickname, a pattern-switch link and a four-item option list. Each
 * option first checks the user id from mUserProvider, and an id of -1 (no user logged in) opens
 * EntryPhoneActivity instead. The invite option opens a share dialog that sends a link to WeChat
 * or moments, or shortens the link over HTTP and copies it. initData reloads the avatar and
 * nickname whenever the fragment becomes visible or resumes, but only after initView has set
 * hasInitView. Network callbacks post back to the main thread before they touch views.
 */
package com.landaren.jike.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.landaren.jike.JiKeApp;
import com.google.gson.Gson;
import com.landaren.jike.R;
import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.base.BaseFragment;
import com.landaren.jike.base.SimpleAdapter;
import com.landaren.jike.http.Urls;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.manager.port.IDialogManager;
import com.landaren.jike.model.UserInfo;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.GetUserInfoResponse;
import com.landaren.jike.model.response.HeadPortraitUrlResponse;
import com.landaren.jike.model.response.ShortlenResponse;
import com.landaren.jike.provider.port.IUserProvider;
import com.landaren.jike.ui.activity.ConfigActivity;
import com.landaren.jike.ui.activity.MainActivity;
import com.landaren.jike.ui.activity.MyActivity;
import com.landaren.jike.ui.activity.entry.EntryPhoneActivity;
import com.landaren.jike.ui.activity.service.MyServiceActivity;
import com.landaren.jike.ui.activity.service.ServicePatternActivity;
import com.landaren.jike.ui.fragment.dialog.ShareDialog;
import com.landaren.jike.util.LoaderImageUtils;
import com.landaren.jike.util.ShareUtil;
import com.landaren.jike.util.UrlUtils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class UserFragment extends BaseFragment implements IUserProvider, IDialogManager {


    public static final String USERFRAGMENT_SWITCH_LABEL = "UserFragmentSwitchLabel";

    private ListView mListView;
    private TextView mSwitchTv;
    private CircleImageView mPortraitIv;
    private OptionsAdapter mAdapter;
    private List<String> mStrs;
    /**
     * Starts true and becomes false only when initData finds a non-empty label argument;
     * switchPattern uses it to pick the target activity.
     */
    private boolean isConsumerPattern = true;
    public View btn_test;
    private TextView tv_name;
    private UserInfo mUserInfo;
    /**
     * setUserVisibleHint can arrive before initView, so initData runs only once this flag is set,
     * when the views it writes to exist.
     */
    boolean hasInitView = false;
    boolean isVisible = false;
    private ShareDialog mShareDialog;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_user);
        mListView = getViewById(R.id.listView);
        mSwitchTv = getViewById(R.id.tv_switch);
        mPortraitIv = getViewById(R.id.iv_portrait);
        btn_test = getViewById(R.id.btn_test);
        tv_name = getViewById(R.id.tv_name);
        hasInitView = true;
        // The string array order must match the positions in the click switch and the icon order
        // in OptionsAdapter.
        mStrs = Arrays.asList(getResources().getStringArray(R.array.sliding_options));
        mListView.setAdapter(mAdapter = new OptionsAdapter(mStrs));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 3 all share the same login check; any other position does
                // nothing.
                switch (position) {
                    case 0:
                        if (mUserProvider.getUserId() == -1) {
                            startActivity(new Intent(getActivity(), EntryPhoneActivity.class));
                        }else{
                            startActivity(new Intent(getActivity(), MyActivity.class));
                            Log.i("tag", "item click");
                        }
                        break;
                    case 1:
                        if (mUserProvider.getUserId() == -1) {
                            startActivity(new Intent(getActivity(), EntryPhoneActivity.class));
                        }else {
                            startActivity(new Intent(getActivity(), MyServiceActivity.class));
                        }
                        break;
                    case 2:
                        if (mUserProvider.getUserId() == -1) {
                            startActivity(new Intent(getActivity(), EntryPhoneActivity.class));
                        }else {
                            inviteFriends();
                        }
                        break;
                    case 3:
                        if (mUserProvider.getUserId() == -1) {
                            startActivity(new Intent(getActivity(), EntryPhoneActivity.class));
                        }else {
                            startActivity(new Intent(getActivity(), ConfigActivity.class));
                        }
                        break;
                }
            }
        });
    }

    private void inviteFriends() {
        // Indexes 0 and 1 are passed straight to shareToWeiXin as its flag; index 2 copies a
        // shortened link.
        mShareDialog = mDialogManager.showShareDialog((BaseActivity) getActivity(), "发送邀请", new ShareDialog.OnShareSelectedListener() {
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
     * 复制链接
     */
    private void copyLink() throws UnsupportedEncodingException {
        //jike/invite/?id=1003&pt=4
        String s = Urls.SHAPE_BASE_URL + "jike/invite/?id=" + mUserProvider.getUserId() + "&pt=4";
        // The long link is URL-encoded so its own ? and & become part of the url_long value; for
        // user 1003 the tail "?id=1003&pt=4" becomes "%3Fid%3D1003%26pt%3D4".
        String path = "https://api.weibo.com/2/short_url/shorten.json?source=YOUR_WEIBO_APP_KEY&url_long=" + URLEncoder.encode(s, "utf-8");
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(path).build();
        Call mcall = okHttpClient.newCall(request);
        // enqueue returns at once; OkHttp runs the request and both callbacks on a background
        // thread.
        mcall.enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // 回调不在主线程，切回主线程再更新界面
                JiKeApp.getInstance().getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "网络异常,复制失败", Toast.LENGTH_SHORT).show();
                        mShareDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody body = response.body();
                // string() reads the whole body; this callback also runs for non-success HTTP
                // statuses, so the parsed object is checked before use.
                String string = body.string();
                Gson gson = new Gson();
                final ShortlenResponse shortlenResponse = gson.fromJson(string, ShortlenResponse.class);
                JiKeApp.getInstance().getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Gson returns null for an empty body, and a reply without urls also fails
                        // the copy.
                        if (shortlenResponse == null || shortlenResponse.urls == null || shortlenResponse.urls.isEmpty()) {
                            Toast.makeText(getActivity(), "复制失败", Toast.LENGTH_SHORT).show();
                            mShareDialog.dismiss();
                            return;
                        }
                        Random r = new Random();
                        // Picks a random title; a literal "nickName" in it is replaced by the
                        // user's name before the first short URL is appended.
                        String title = ShareUtil.sShareTitles[r.nextInt(ShareUtil.sShareTitles.length)];
                        if (title.contains("nickName")) {
                            title = title.replace("nickName", IUserProvider.mUserProvider.userName);
                        }
                        ShareUtil.copy(title + shortlenResponse.urls.get(0).url_short, getActivity());
                        Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
                        mShareDialog.dismiss();
                    }
                });

            }
        });
    }

    /**
     * 分享到微信或朋友圈
     *
     * @param flag 微信/朋友圈的标识
     */
    private void share2WechatOrMoments(int flag) {
        //jike/invite/?id=1003&pt=4
        String s = Urls.SHAPE_BASE_URL + "jike/invite/?id=" + mUserProvider.getUserId() + "&pt=4";
        // The app icon is decoded fresh on each share and passed to shareToWeiXin as the bitmap.
        Bitmap bmp = BitmapFactory.decodeResource(UserFragment.this.getResources(), R.drawable.jike_app_icon);
        Random r = new Random();
        String title = ShareUtil.sShareTitles[r.nextInt(ShareUtil.sShareTitles.length)];
        String desc = ShareUtil.sShareDescs[r.nextInt(ShareUtil.sShareDescs.length)];
        if (title.contains("nickName")) {
            title = title.replace("nickName", mUserProvider.userName);
        }
        ShareUtil.shareToWeiXin(getActivity(), title, s, desc, bmp, flag);
        // Runs right after the share call without waiting for any result.
        mShareDialog.dismiss();
    }

    @Override
    protected void setListener() {
        // Both views route to onClick below, which acts only on tv_switch.
        mSwitchTv.setOnClickListener(this);
        btn_test.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads data only when the fragment is both visible and already initialised.
        isVisible = isVisibleToUser;
        Log.d("UserFragment", "" + isVisibleToUser);
        if (isVisibleToUser && hasInitView) {
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume once initialised, whether or not the fragment is visible.
        if (hasInitView) {
            initData();
        }
    }

    @Override
    public void initData() {

        //如果没有登录
        if (hasInitView && mUserProvider.getUserId() == -1) {
            tv_name.setText("");
            mPortraitIv.setImageResource(R.drawable.head);
        }

        if (hasInitView && mUserProvider.getUserId() != -1) {

            // A non-empty label argument switches the link text and marks the fragment as not in
            // consumer pattern.
            Bundle arguments = getArguments();
            if (arguments != null) {
                String switchLabel = getArguments().getString(USERFRAGMENT_SWITCH_LABEL);
                if (!TextUtils.isEmpty(switchLabel)) {
                    mSwitchTv.setText(switchLabel);
                    isConsumerPattern = false;
                }
            }

            // A response code of "0" means success; the model is then cast to the avatar-URL
            // response and the image is loaded into the circular view.
            mUserProvider.downloadUrl(new AccessListener() {
                @Override
                public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
                    if ("0".equals(response.code)) {
                        HeadPortraitUrlResponse res = (HeadPortraitUrlResponse) model;
                        String imgUrl = UrlUtils.handlerUrl(res.url, true, true);
                        LoaderImageUtils.displayImage(imgUrl, mPortraitIv);
                        Log.d("显示了头像--", imgUrl);
                    } else {

                        Toast.makeText(getActivity(), "获取头像失败", Toast.LENGTH_SHORT).show();

                    }
                }
            });
            mUserProvider.getUserInfoByUserId(String.valueOf(mUserProvider.getUserId()), new AccessListener() {
                @Override
                public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
                    // Only a "0" code updates the name; other codes leave the old text without a
                    // message.
                    if ("0".equals(response.code)) {
                        GetUserInfoResponse res = (GetUserInfoResponse) model;
                        mUserInfo = res.userInfo;
                        tv_name.setText(mUserInfo.nickName);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_switch:
                switchPattern();
                break;
        }
    }

    private void switchPattern() {
        // Either branch starts the other pattern's activity and finishes the current one, so the
        // new activity replaces it.
        if (isConsumerPattern) {
            startActivity(new Intent(getActivity(), ServicePatternActivity.class));
            getActivity().finish();
        } else {
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
        }
    }

    private class OptionsAdapter extends SimpleAdapter<String> {

        /**
         * Indexed by list position, so the option list can hold at most four entries, or getView
         * throws ArrayIndexOutOfBoundsException.
         */
        private int[] resIds = new int[]{R.drawable.ico_drawer_user, R.drawable.ico_drawer_service, R.drawable.ico_drawer_share, R.drawable.ico_drawer_settings};

        public OptionsAdapter(List<String> list) {
            super(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView.
            View view = View.inflate(parent.getContext(), R.layout.item_sliding_option, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_option);
            tv.setCompoundDrawablesWithIntrinsicBounds(resIds[position], 0, 0, 0);
            tv.setText(getItem(position));
            return view;
        }
    }
}
