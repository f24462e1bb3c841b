/*
 * Runs the user account flow against the app's HTTP backend: requesting an SMS code, signing in,
 * editing the profile, intro and location, fetching user info and the avatar URL, uploading an
 * avatar and loading the area list. Each request goes through HttpEngine, and its result comes
 * back on an AccessListener callback, where a response code of "0" means success and "1101"
 * triggers reEnter. After a sign-in or a first profile save, the user id and login key are cached
 * in PreferenceUtils, push is initialised, the user is registered in the chat CacheService (user
 * info first, then avatar URL) and the ChatManager client is opened. Most authenticated calls read
 * the id and key from preferences, not from the public fields, so that caching has to happen
 * before the chat chain runs.
 */
package com.landaren.jike.provider;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.landaren.jike.JiKeApp;
import com.avoscloud.chat.service.PushManager;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.landaren.jike.chat.service.CacheService;
import com.landaren.jike.di.Dependency;
import com.landaren.jike.engine.HttpEngine;
import com.landaren.jike.http.UrlGenerator;
import com.landaren.jike.http.Urls;
import com.landaren.jike.http.okhttp.OkHttpUtil;
import com.landaren.jike.http.okhttp.ProgressRequestBody;
import com.landaren.jike.http.okhttp.UIProgressRequestListener;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.model.UserInfo;
import com.landaren.jike.model.request.UpdateRequest;
import com.landaren.jike.model.request.UpdateUserLocationRequest;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.GetAllAreaResponse;
import com.landaren.jike.model.response.GetUserInfoResponse;
import com.landaren.jike.model.response.HeadPortraitUrlResponse;
import com.landaren.jike.model.response.SignResponse;
import com.landaren.jike.ui.activity.entry.EntryPhoneActivity;
import com.landaren.jike.util.PreferenceUtils;
import com.landaren.jike.util.UUIDGenerator;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;

/**
 * Holds in-memory copies of the current user alongside the preference-backed getters, and a static
 * area list shared by all instances.
 */
public class UserProvider {


    /**
     * Content type of the avatar file part built in uploadAvatar.
     */
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
    /**
     * Static, so one successful getAllArea fills it for every UserProvider; it stays null until a
     * response with code "0" arrives.
     */
    public static GetAllAreaResponse allArea = null;

    /**
     * Used by every request here except uploadAvatar, which posts through OkHttpUtil instead.
     */
    protected HttpEngine mEngine = new HttpEngine(JiKeApp.getInstance());

    /**
     * A new UUID is generated on each sign call; updateUserInfo falls back to it while preferences
     * still have no key.
     */
    public String loginKey = "";
    /**
     * -1 means unset; requests use getUserId() from preferences, and this field is only written
     * after a successful sign or first profile save.
     */
    public int userId = -1;
    public String userName = "";
    public String avatarUrl = "";
    /**
     * Set when sign succeeds for a user without a nickname; updateUserInfo uses it while the
     * cached id is still -1.
     */
    public int tempUserId;
    public UserInfo tempUserInfo;
    /**
     * Chosen at the start of updateUserInfo and read again inside its callbacks, so a second call
     * made before the first response overwrites what the first call's callback sees.
     */
    String updateKey;
    int updateUserInfoUserId;

    /**
     * Creates a PreferenceUtils and reads the cached key on every call; after reEnter this returns
     * the empty string it stored.
     */
    public String getLoginKey()
    {
        PreferenceUtils preferenceUtils = new PreferenceUtils();
        return preferenceUtils.getCacheLoginKey();
    }



    /**
     * Reads the cached id on each call; after reEnter this returns -1.
     */
    public int getUserId()
    {
        PreferenceUtils preferenceUtils = new PreferenceUtils();
        return preferenceUtils.getLoginUserId();
    }

    @Dependency
    ChatProvider chatProvider;



    public UserProvider() {

    }

    /**
     * Forwards the response only when there is no VolleyError; on a network error the caller's
     * listener is never invoked.
     */
    public void getSmsCode(String phone, final AccessListener listener) {
        String url = UrlGenerator.getUrl(Urls.URL_SMSCODE, UrlGenerator.SMSCODE, phone);
        mEngine.request(url, null, new AccessListener<Object>() {
            @Override
            public void onResponse(String tag, BaseResponse response, Object data, VolleyError error) {
                if (error == null) {
                    listener.onResponse(tag, response, data, error);
                }

            }
        });
    }

    /**
     * Set true in updateUserInfo when a first profile save completes.
     */
    boolean isInitUser = false;

    /**
     * Signs in with phone and SMS code under a freshly generated login key. For a user with a
     * nickname it caches the session, registers chat info and opens chat before calling back. For
     * a user without one it only records tempUserId and calls back.
     */
    public void sign(String phone, String smsCode, final AccessListener listener) {
        loginKey = UUIDGenerator.getUUID();
        String url = UrlGenerator.getUrl(Urls.URL_SIGN, UrlGenerator.SIGN, phone, smsCode, loginKey);
        mEngine.request(url, SignResponse.class, new AccessListener<SignResponse>() {
            @Override
            public void onResponse(String tag, BaseResponse response, final SignResponse data, VolleyError error) {
                if (error != null) {
                    Log.i(tag, String.valueOf(error.getMessage()));
                } else {
                    // "500" shows an error toast; any other code except "0" returns without
                    // calling the listener.
                    if ("500".equals(response.code)) {
                        Toast.makeText(JiKeApp.getInstance(), "验证码错误", Toast.LENGTH_SHORT).show();
                    } else if (response.code.equals("0")) {
                        if (data != null) {
                            tempUserInfo = data.userInfo;
                            // A non-empty nickname takes the full login path; an empty one leaves
                            // preferences untouched, so a later updateUserInfo finds getUserId()
                            // == -1 and uses tempUserId.
                            if (!TextUtils.isEmpty(data.userInfo.nickName)) {
                                Log.i(tag, data.userInfo.nickName);
                                userId = data.userInfo.id;
                                // Caching must come before cacheUserInfoForChat, because it and
                                // downloadUrl read the id and key back from preferences.
                                PreferenceUtils preferenceUtils = new PreferenceUtils();
                                preferenceUtils.cacheUserId(userId);
                                preferenceUtils.cacheLoginKey(loginKey);
                                userName = data.userInfo.nickName;
                                avatarUrl = data.userInfo.avatarUrl;

                                PushManager.getInstance().init(JiKeApp.getInstance());
                                // Final copies so the inner callback reports the sign response and
                                // SignResponse to the caller, rather than the user-info response
                                // it receives.
                                final String TAG = tag;
                                final BaseResponse response1 = response;
                                final SignResponse data1 = data;
                                final VolleyError error1 = error;
                                cacheUserInfoForChat(new AccessListener() {
                                                         @Override
                                                         public void onResponse(String tag, BaseResponse request, Object data, VolleyError error) {
                                                             // The chat client is opened only after
                                                             // CacheService.registerUser has run inside
                                                             // cacheUserInfoForChat.
                                                             ChatManager chatManger = ChatManager.getInstance();
                                                             chatManger.setupManagerWithUserId(String.valueOf(userId));
                                                             chatManger.openClient(null);
                                                             listener.onResponse(TAG, response1, data1, error1);
                                                         }
                                                     }
                                );
                            } else {
                                tempUserId = data.userInfo.id;
                                listener.onResponse(tag, response, data, error);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds chat state for an already cached login: fetches the user by the cached id, then the
     * avatar URL, registers the user in CacheService and opens the chat client. The caller's
     * listener receives the avatar response, not the user info. It is not called at all if either
     * step returns a non-zero code.
     */
    public void InitChatUserInfoWhenCacheLogin(final AccessListener listener) {
        getUserInfoByUserId(String.valueOf(getUserId()), new AccessListener() {
            @Override
            public void onResponse(String tag, BaseResponse request, Object data, VolleyError error) {
                if ("0".equals(request.code)) {
                    final GetUserInfoResponse response = (GetUserInfoResponse) data;
                    final com.avoscloud.leanchatlib.model.UserInfo userInfo = new com.avoscloud.leanchatlib.model.UserInfo();
                    userInfo.setUsername(response.userInfo.nickName);
                    userInfo.setUserId(String.valueOf(response.userInfo.id));
                    userName = response.userInfo.nickName;
                    downloadUrl(new AccessListener() {
                        @Override
                        public void onResponse(String tag, BaseResponse request, Object data, VolleyError error) {
                            if ("0".equals(request.code)) {
                                HeadPortraitUrlResponse response = (HeadPortraitUrlResponse) data;
                                userInfo.setAvatarUrl(response.url);
                                CacheService.registerUser(userInfo);
                                ChatManager chatManger = ChatManager.getInstance();
                                chatManger.setupManagerWithUserId(String.valueOf(getUserId()));
                                chatManger.openClient(null);
                                listener.onResponse(tag, request, data, error);
                            } else {
                                // The listener is not called here, so the caller gets no
                                // completion on avatar failure.
                                Toast.makeText(JiKeApp.getInstance(), "获取头像失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Clears the cached key to "" and the id to -1, so getLoginKey and getUserId report logged
     * out. It then closes chat, ignoring the callback result, and restarts at EntryPhoneActivity.
     */
    public void reEnter() {
        PreferenceUtils pre = new PreferenceUtils();
        pre.cacheLoginKey("");
        pre.cacheUserId(-1);
        ChatManager chatManager = ChatManager.getInstance();
        chatManager.closeWithCallback(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {
            }
        });
        Intent intent2 = new Intent(JiKeApp.getInstance(), EntryPhoneActivity.class);
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an Activity.
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        JiKeApp.getInstance().startActivity(intent2);
        JiKeApp.getInstance().clearActivity();
    }

    /**
     * Fetches the cached user's info and avatar URL and registers them in CacheService, then calls
     * back with the user-info response captured in the first step.
     */
    private void cacheUserInfoForChat(final AccessListener listener) {
        getUserInfoByUserId(String.valueOf(getUserId()), new AccessListener() {
            @Override
            public void onResponse(String tag, BaseResponse request, Object data, VolleyError error) {
                // A non-zero code or missing data stops the chain silently, and the listener is
                // never called.
                if ("0".equals(request.code) && data != null) {
                    final GetUserInfoResponse response = (GetUserInfoResponse) data;
                    final com.avoscloud.leanchatlib.model.UserInfo userInfo = new com.avoscloud.leanchatlib.model.UserInfo();
                    userInfo.setUsername(response.userInfo.nickName);
                    userInfo.setUserId(String.valueOf(response.userInfo.id));
                    userName = response.userInfo.nickName;
                    final String TAG = tag;
                    final BaseResponse response1 = request;
                    final Object data1 = data;
                    final VolleyError error1 = error;
                    downloadUrl(new AccessListener() {
                        @Override
                        public void onResponse(String tag, BaseResponse request, Object data, VolleyError error) {
                            if ("0".equals(request.code)) {
                                HeadPortraitUrlResponse response = (HeadPortraitUrlResponse) data;
                                userInfo.setAvatarUrl(response.url);
                                CacheService.registerUser(userInfo);
                                listener.onResponse(TAG, response1, data1, error1);
                            } else {
                                Toast.makeText(JiKeApp.getInstance(), "获取头像失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Saves the profile under the cached session or, on first registration, under tempUserId and
     * the sign-time loginKey. A success in that first case then caches the session and opens chat
     * the same way sign does.
     */
    public void updateUserInfo(String nickName, int roleType, int gender, String company, String jobName, String intro, String provinceId, String cityId, final AccessListener listener) {

        // Example: right after sign for a user without a nickname, preferences still return -1, so
        // tempUserId is used.
        if (getUserId() != -1)
            updateUserInfoUserId = getUserId();
        else
            updateUserInfoUserId = tempUserId;

        // Same fallback for the key: an empty cached key means the sign-time loginKey is sent.
        if (!TextUtils.isEmpty(getLoginKey())) {
            updateKey = getLoginKey();
        } else {
            updateKey = loginKey;
        }

        String url = UrlGenerator.getLoginedPostUrl(Urls.URL_UPDATE, updateKey, updateUserInfoUserId);
        Log.d("更新用户信息:", "----userid=" + updateUserInfoUserId);
        UpdateRequest re = new UpdateRequest(updateUserInfoUserId, roleType, nickName, gender, company, jobName, intro, provinceId, cityId);
        // Every profile update is sent with status 1.
        re.status = 1;
        mEngine.requestPost(url, null, re, new AccessListener<Object>() {
            @Override
            public void onResponse(String tag, BaseResponse request, Object request2, VolleyError error) {
                // A null code is treated as a network failure and shows a toast; the listener is
                // not called.
                if (request.code == null) {
                    Toast.makeText(JiKeApp.getInstance(), "网络出错,请检查您的网络.", Toast.LENGTH_SHORT).show();
                } else if ("1101".equals(request.code)) {
                    reEnter();
                } else {
                    if (request.code.equals("0")) {
                        // Still -1 means this save completes a first registration, so the session
                        // is cached only now.
                        if (getUserId() == -1) {
                            isInitUser = true;
                            userId = updateUserInfoUserId;
                            PreferenceUtils preferenceUtils = new PreferenceUtils();
                            preferenceUtils.cacheUserId(updateUserInfoUserId);
                            preferenceUtils.cacheLoginKey(updateKey);
                            userName = nickName;
                            PushManager.getInstance().init(JiKeApp.getInstance());
                            // The caller is notified only after chat info is registered and the
                            // client is opened for the new id.
                            cacheUserInfoForChat(new AccessListener() {
                                @Override
                                public void onResponse(String tag, BaseResponse request, Object request2, VolleyError error) {
                                    ChatManager chatManger = ChatManager.getInstance();
                                    chatManger.setupManagerWithUserId(String.valueOf(updateUserInfoUserId));
                                    chatManger.openClient(null);
                                    listener.onResponse(tag, request, request2, error);
                                }
                            });
                        } else {
                            listener.onResponse(tag, request, request2, error);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends an update carrying only the intro, with every other profile field null, under the
     * cached id and key.
     */
    public void updateIntro(String intro, final AccessListener listener) {
        String url = UrlGenerator.getLoginedPostUrl(Urls.URL_UPDATE, getLoginKey(), getUserId());
        Log.d("更新用户信息:", "----userid=" + getUserId());
        UpdateRequest re = new UpdateRequest(getUserId(), null, null, null, null, null, intro, null, null);
        re.status = 1;
        mEngine.requestPost(url, null, re, new AccessListener<Object>() {
            @Override
            public void onResponse(String tag, BaseResponse request, Object request2, VolleyError error) {
                if (request.code == null) {
                    Toast.makeText(JiKeApp.getInstance(), "网络出错,请检查您的网络.", Toast.LENGTH_SHORT).show();
                } else if ("1101".equals(request.code)) {
                    reEnter();
                } else {
                    if (request.code.equals("0")) {
                        listener.onResponse(tag, request, request2, error);
                    }
                }
            }
        });
    }

    /**
     * Overwrites request.userId with the cached id; only longitude and latitude go into the GET
     * URL. A network error returns without calling the listener.
     */
    public void updateUserLocation(UpdateUserLocationRequest request, final AccessListener listener) {
        request.userId = getUserId();
        String url = UrlGenerator.getLoginedGetUrl(Urls.URL_UPLOAD_LOCATION, UrlGenerator.UpdateLocation, new String[]{request.longitude, request.latitude}, getLoginKey(), getUserId());
        mEngine.request(url, null, new AccessListener<Object>() {
            @Override
            public void onResponse(String tag, BaseResponse request, Object request2, VolleyError error) {
                if (error != null) {
                    return;
                }
                if ("1101".equals(request.code)) {
                    reEnter();
                } else if ("0".equals(request.code)) {
                    listener.onResponse(tag, request, request2, error);
                }
            }
        });
    }

    /**
     * Unauthenticated lookup; it calls back with the raw response for any code, but never on a
     * VolleyError.
     */
    public void getUserInfoByUserId(String userId, final AccessListener listener) {
        String url = UrlGenerator.getUrl(Urls.URL_GET_USERINFO, UrlGenerator.GETUSERINFO, userId);
        mEngine.request(url, GetUserInfoResponse.class, new AccessListener<GetUserInfoResponse>() {
            @Override
            public void onResponse(String tag, BaseResponse request, GetUserInfoResponse data, VolleyError error) {
                if (error == null) {
                    listener.onResponse(tag, request, data, error);
                }
            }
        });
    }

    /**
     * Fetches the cached user's avatar URL and stores it in avatarUrl before forwarding. Any
     * exception, such as a missing code or body, is printed and swallowed, and the listener is
     * then not called.
     */
    public void downloadUrl(final AccessListener listener) {
        String url = UrlGenerator.getLoginedGetUrl(Urls.URL_DOWNLOAD_URL, null, null, getLoginKey(), getUserId());
        mEngine.request(url, HeadPortraitUrlResponse.class, new AccessListener<HeadPortraitUrlResponse>() {
            @Override
            public void onResponse(String tag, BaseResponse request, HeadPortraitUrlResponse data, VolleyError error) {
                try {
                    if ("1101".equals(request.code)) {
                        reEnter();
                    } else {
                        if (request.code.equals("0")) {
                            avatarUrl = data.url;
                            listener.onResponse(tag, request, data, error);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts a multipart form with the user id, image type and the file as avatar.jpg. The body is
     * wrapped so progressRequestListener receives upload progress, and the request is tagged with
     * this provider.
     */
    public void uploadAvatar(Activity activity, File file, UIProgressRequestListener progressRequestListener, OkHttpUtil.MyCallBack callBack) {
        RequestBody requestBody = null;
        String url = UrlGenerator.getLoginedPostUrl(Urls.URL_UPLOAD_AVATAR, getLoginKey(), getUserId());
        MultipartBuilder builder = new MultipartBuilder();
        builder.type(MultipartBuilder.FORM);
        builder.addFormDataPart("userId", String.valueOf(getUserId()));
        builder.addFormDataPart("md5", "");
        builder.addFormDataPart("imageType", "jpg");
        builder.addFormDataPart("avatar", "avatar.jpg", RequestBody.create(MEDIA_TYPE_JPG, file));
        requestBody = builder.build();
        Request request = new Request.Builder().url(url).post(new ProgressRequestBody(requestBody, progressRequestListener)).tag(this).build();
        OkHttpUtil.postData2Server(activity, request, callBack);
    }

    /**
     * Unauthenticated; it stores the result in the static allArea only on code "0". Unlike the
     * other methods, it calls a non-null listener for every code and even on a network error.
     */
    public void getAllArea(final AccessListener listener) {
        String url = UrlGenerator.getUrl(Urls.URL_GET_ALL_AREA, null);
        mEngine.request(url, GetAllAreaResponse.class, new AccessListener<GetAllAreaResponse>() {
            @Override
            public void onResponse(String tag, BaseResponse request, GetAllAreaResponse data, VolleyError error) {
                try {
                    if ("0".equals(request.code)) {
                        allArea = data;
                    }
                    if (listener != null)
                        listener.onResponse(tag, request, data, error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
