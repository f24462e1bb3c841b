/*
 * Shows the profile card of the user whose id mUserProvider returns, and lets it be shared. Each
 * onResume calls getData, which requests the portrait URL and the user record. The record lands in
 * mUserInfo, handleUserInfo fills the text views from it, and a background thread loads the avatar
 * into mUserPortrait for sharing. The share dialog either hands a title, link, description and
 * bitmap to ShareUtil.shareToWeiXin, or asks the Weibo short-URL API over OkHttp for a short link
 * and copies it with the title. Every share path reads mUserInfo, so until the record arrives the
 * dialog listener only dismisses.
 */
package com.landaren.jike.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.landaren.jike.JiKeApp;
import com.google.gson.Gson;
import com.landaren.jike.R;
import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.http.Urls;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.manager.port.IDialogManager;
import com.landaren.jike.model.UserInfo;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.GetUserInfoResponse;
import com.landaren.jike.model.response.HeadPortraitUrlResponse;
import com.landaren.jike.model.response.ShortlenResponse;
import com.landaren.jike.provider.port.IUserProvider;
import com.landaren.jike.ui.fragment.dialog.ShareDialog;
import com.landaren.jike.util.LoaderImageUtils;
import com.landaren.jike.util.ShareUtil;
import com.landaren.jike.util.UrlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyActivity extends BaseActivity implements IUserProvider,IDialogManager {

    ImageView mPortraitIv;
    ImageView mBackIb;
    ImageView mShape;
    /**
     * Stays null until getUserInfoByUserId answers with code "0"; the dialog listener and the
     * intro hand-off in onClick check it first.
     */
    private UserInfo mUserInfo;
    /**
     * Filled by a background thread in getData; share2WechatOrMoments substitutes the app icon
     * while it is still null.
     */
    private Bitmap mUserPortrait;
    /**
     * Formats the account creation time as year and month only, each followed by its Chinese unit
     * character.
     */
    private DateFormat formatter=new SimpleDateFormat("yyyy年MM月");
    private ShareDialog mShareDialog;

    TextView tv_name;
    TextView tv_title;
    TextView tv_info;
    TextView btn_edit_info;
    TextView tv_time_value;
    ImageView ib_edit;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my);

    }

    @Override
    protected void findViews() {

        mPortraitIv = (ImageView) getViewById(R.id.iv_portrait);
        mBackIb = (ImageView) getViewById(R.id.ib_back);
        mShape= (ImageView) getViewById(R.id.ib_send);
        tv_name= (TextView) getViewById(R.id.tv_name);
        tv_title= (TextView) getViewById(R.id.tv_title);
        tv_info= (TextView) getViewById(R.id.tv_info);
        btn_edit_info= (TextView) getViewById(R.id.btn_edit_info);
        tv_time_value= (TextView) getViewById(R.id.tv_time_value);
        ib_edit= (ImageView) getViewById(R.id.ib_edit);

    }

    @Override
    protected void setListeners() {
        // The activity itself is the click listener, and onClick dispatches on the view id.
        mShape.setOnClickListener(this);
        ib_edit.setOnClickListener(this);
        btn_edit_info.setOnClickListener(this);
        findViewById(R.id.ib_back).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_back:
                finish();
                break;
            // ib_send is the share button held in mShape.
            case R.id.ib_send:
                showShareDialog();
                break;
            case R.id.ib_edit:
                Intent intent1=new Intent(this,PersonActivity.class);
                startActivity(intent1);

                break;
            case R.id.btn_edit_info:
                // Sends the trimmed intro text on screen to IntroActivity under the key "name"; empty when there is no intro.
                Intent intent2=new Intent(this,IntroActivity.class);
                String old=(mUserInfo==null||TextUtils.isEmpty(mUserInfo.intro))?"":tv_info.getText().toString().trim();
                Bundle bundle=new Bundle ();
                bundle.putString("name", old );
                intent2.putExtras(bundle);
                startActivity(intent2);

                break;
            default:
                break;
        }
    }
    private void showShareDialog(){
        String dialogTitle="分享我的名片";
        // The returned dialog is kept so that every share outcome can dismiss it, including the
        // network callbacks in copyLink.
        mShareDialog=mDialogManager.showShareDialog(this, dialogTitle, new ShareDialog.OnShareSelectedListener() {
            @Override
            public void onShareSelected(int type) {
                // The user record may not have arrived yet, and without it no link can be built,
                // so the dialog just closes.
                if (mUserInfo==null){
                    mShareDialog.dismiss();
                    return;
                }
                // Types 0 and 1 are passed unchanged to shareToWeiXin and type 2 copies a short
                // link; any other type leaves the dialog open.
                switch (type){
                    case 0:
                        share2WechatOrMoments(0);
                        break;
                    case 1:
                        share2WechatOrMoments(1);
                        break;
                    case 2:
                        // Only URLEncoder.encode can throw this; every Java platform must support
                        // "utf-8", so the exception is just logged.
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
    private void share2WechatOrMoments(final int type){
        // copyLink builds the same profile link with id and pt=2, so the two must change together.
        String url=Urls.SHAPE_BASE_URL+"jike/user/?id="+mUserInfo.id+"&pt=2";
        // Falls back to the app icon when the background avatar load in getData has not finished
        // or the user has no avatarUrl.
        if (mUserPortrait ==null){
            mUserPortrait= BitmapFactory.decodeResource(getResources(), R.drawable.jike_app_icon);
        }
        String title="我是"+mUserInfo.nickName+",我在「即刻」";
        String desc;
        // An empty intro is replaced by a fixed tagline, so the share card always has a
        // description.
        if (!TextUtils.isEmpty(mUserInfo.intro)){
            desc=mUserInfo.intro;

        }else {
            desc="拥抱最好的时代，享受更轻松的生活，我在即刻，为你填补生活缺失的某块";

        }
        ShareUtil.shareToWeiXin(getApplicationContext(), title, url, desc, mUserPortrait, type);
        mShareDialog.dismiss();
    }
    private void copyLink() throws UnsupportedEncodingException {
        final String url=Urls.SHAPE_BASE_URL+"jike/user/?id="+mUserInfo.id+"&pt=2";
        // The long link is URL-encoded as UTF-8 so that its own "?", "=" and "&" stay inside the
        // url_long parameter instead of splitting the query.
        String copyUrl="https://api.weibo.com/2/short_url/shorten.json?source=YOUR_WEIBO_APP_KEY&url_long="+ URLEncoder.encode(url,"utf-8");
        OkHttpClient okHttpClient=new OkHttpClient();
        Request request=new Request.Builder().url(copyUrl).build();
        Call call=okHttpClient.newCall(request);
        // enqueue runs the request off the main thread and both callbacks arrive on a background
        // thread, so each one posts its toast and dismiss to the app's main-thread handler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                JiKeApp.getInstance().getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),"网络异常,复制失败",Toast.LENGTH_SHORT).show();
                        mShareDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody body = response.body();
                // string() reads the whole body at once; the JSON is parsed here on the background
                // thread, and only the parsed object is handed to the main thread.
                String shortResponse = body.string();
                Gson gson=new Gson();
                final ShortlenResponse shortlenResponse = gson.fromJson(shortResponse, ShortlenResponse.class);


                JiKeApp.getInstance().getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Covers a null parse result and a reply with no urls; otherwise only the
                        // first entry's url_short is used, copied after the same title used for
                        // sharing.
                        if (shortlenResponse==null||shortlenResponse.urls==null||shortlenResponse.urls.isEmpty()){
                            Toast.makeText(getApplicationContext(),"复制失败",Toast.LENGTH_SHORT).show();
                            mShareDialog.dismiss();
                            return;
                        }
                        String title="我是"+mUserInfo.nickName+",我在「即刻」";
                        ShareUtil.copy(title+shortlenResponse.urls.get(0).url_short, getApplicationContext());

                        Toast.makeText(getApplicationContext(),"复制成功",Toast.LENGTH_SHORT).show();
                        mShareDialog.dismiss();
                    }
                });

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume shows changes made in PersonActivity or IntroActivity when
        // the user comes back.
        getData();
    }

    public  void getData(){
        // On code "0" the model is cast to HeadPortraitUrlResponse and its url is shown in
        // mPortraitIv; any other code shows a toast saying the portrait could not be fetched.
        mUserProvider.downloadUrl(new AccessListener() {
            @Override
            public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
                if ("0".equals(response.code)){
                    HeadPortraitUrlResponse res= (HeadPortraitUrlResponse) model;
                    String imgUrl= UrlUtils.handlerUrl(res.url, true, true);
                    LoaderImageUtils.displayImage(imgUrl, mPortraitIv);
                    Log.d("显示了头像--",imgUrl);
                }
                else {
                    Toast.makeText(getApplicationContext(),"获取头像失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
        mBackIb.setImageResource(R.drawable.ico_nav_back);

        // The provider's own user id is sent as a string. Replies with a code other than "0" are
        // ignored, and the previous screen contents stay.
        mUserProvider.getUserInfoByUserId(String.valueOf(mUserProvider.getUserId()), new AccessListener() {
            @Override
            public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
                if ("0".equals(response.code)){
                    GetUserInfoResponse res=(GetUserInfoResponse)model;
                    mUserInfo=res.userInfo;

                    // The synchronous image load runs on its own thread so the download does not
                    // block the callback; handleUserInfo below does not wait for it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(mUserInfo.avatarUrl)){
                                mUserPortrait= ImageLoader.getInstance().loadImageSync(UrlUtils.handlerUrl(mUserInfo.avatarUrl, true, true));
                            }
                        }
                    }).start();
                    handleUserInfo();
                }
            }
        });
    }

    private void handleUserInfo() {
        tv_name.setText(mUserInfo.nickName);
        StringBuilder builder=new StringBuilder();
        // Builds the subtitle from company, then " title", then ", city" when each is present. For
        // example, company "A", title "B" and city "C" give "A B, C"; with no company the same
        // record gives "B, C".
        if (TextUtils.isEmpty(mUserInfo.company)&&TextUtils.isEmpty(mUserInfo.title)){
            if (!TextUtils.isEmpty(mUserInfo.cityName)){
                builder.append(mUserInfo.cityName);
                tv_title.setVisibility(View.VISIBLE);
            }else {
                // With no company, title or city, the subtitle is set to an empty string and made
                // INVISIBLE, which keeps its space in the layout.
                tv_title.setVisibility(View.INVISIBLE);
            }
        }else {
            if (!TextUtils.isEmpty(mUserInfo.company)){
                builder.append(mUserInfo.company);
                if (!TextUtils.isEmpty(mUserInfo.title)){
                    builder.append(" "+mUserInfo.title);
                }
                if (!TextUtils.isEmpty(mUserInfo.cityName)){
                    builder.append(", "+mUserInfo.cityName);
                }
                tv_title.setVisibility(View.VISIBLE);
            }else {
                builder.append(mUserInfo.title);
                if (!TextUtils.isEmpty(mUserInfo.cityName)){
                    builder.append(", "+mUserInfo.cityName);
                }
                tv_title.setVisibility(View.VISIBLE);
            }
        }
        tv_title.setText(builder.toString());

        // An empty intro shows a placeholder prompt; in that case the IntroActivity hand-off in
        // onClick sends an empty string rather than this text.
        if (!TextUtils.isEmpty(mUserInfo.intro)){
            tv_info.setText(mUserInfo.intro);
        }else {
            tv_info.setText("你还没有介绍自己呢");
        }
        // Date reads createTime as epoch milliseconds, and formatter shows it as year and month.
        tv_time_value.setText(formatter.format(new Date(mUserInfo.createTime)));
    }
}
