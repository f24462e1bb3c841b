/*
 * Sends JSON requests through a single Volley queue that runs on an OkHttp stack. ajaxJson parses
 * the params string, builds a JsonRequestWithHeard, fills the shared mHearder field through
 * initHeader, and then tags and queues the request. removeAllRequest cancels by that tag. Because
 * mHearder is one field that is rebuilt on every call, initHeader must run right before setHearder
 * for each request.
 */
package com.landaren.jike.util;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.domain.Hearder;
import com.landaren.jike.domain.JsonRequestWithHeard;
import com.landaren.jike.domain.OkHttpStack;
import com.squareup.okhttp.OkHttpClient;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:网络请求工具类
 */
public class VolleyUtil {
    //请求队列
    private volatile RequestQueue mRequestQueue;

    private static VolleyUtil mVolley = null;
    // 需要发送的hearder数据
    private Hearder mHearder;

    /**
     * 初始化请求队列
     */
    private VolleyUtil() {
        // The queue is built from the application context held by JiKeApp, so it is not tied to
        // any activity.
        mRequestQueue = Volley.newRequestQueue(JiKeApp.getInstance(), new OkHttpStack(new OkHttpClient()));
        mRequestQueue.start();
    }

    public static VolleyUtil getInstance() {
        // The instance is created lazily on the first call, and that single queue is shared by all
        // callers.
        if (mVolley == null) {
            mVolley = new VolleyUtil();
        }
        return mVolley;
    }

    /**
     * 发送请求json格式数据 使用地理位置信息
     *
     * @param tag      当前请求标签
     * @param method   请求方式 0 get 1 post
     * @param url      请求地址
     * @param listener 请求成功回调
     * @param errorListener   请求失败回调
     * @param params   请求参数
     */
    public void ajaxJson(Object tag, int method, String url,
                         Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener, String params) {
        // This overload always asks for location headers by passing true.
        ajaxJson(tag, method, url, listener, errorListener, params, true);
    }

    /**
     * 发送请求json格式数据
     *
     * @param tag        当前请求标签
     * @param method     请求方式 0 get 1 post
     * @param url        请求地址
     * @param listener   成功回调
     * @param errorListener     失败回调
     * @param params     请求参数
     * @param isGeogprah 是否添加地理位置信息
     */
    public void ajaxJson(Object tag, int method, String url,
                         Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener, String params, boolean isGeogprah) {

        // A null params string, or one that fails to parse, leaves the body null; a parse error is
        // only printed, and the request is still sent.
        JSONObject jsonObject = null;
        try {
            if (params != null) {
                jsonObject = new JSONObject(params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonRequestWithHeard JsonRequestWithHeard = new JsonRequestWithHeard(method, url, jsonObject,
                listener, errorListener);
        // This replaces mHearder and sets this request's pin flag, so it must come before
        // setHearder on the next line.
        initHeader(isGeogprah,JsonRequestWithHeard);
        JsonRequestWithHeard.setHearder(mHearder);
        // The tag is what removeAllRequest uses to cancel this request.
        JsonRequestWithHeard.setTag(tag);
        mRequestQueue.add(JsonRequestWithHeard);
    }


    /**
     * 初始化hearder 信息
     */
    public void initHeader(boolean isGeogprah,JsonRequestWithHeard jsonRequestWithHeard) {
        mHearder = new Hearder();
        mHearder.contentType = "application/json";
        // The pin header is set only when the caller asks for it, location permission is held, and
        // a geo value exists; in every other case isPin is false.
        if (isGeogprah && LocationUtil.ismHasPermissions()){
            String geo = AppConfig.getInstance().getGeo();
            if (geo != null){
                mHearder.pin = geo;
                jsonRequestWithHeard.setIsPin(true);
            } else {
                jsonRequestWithHeard.setIsPin(false);
            }
        } else {
            jsonRequestWithHeard.setIsPin(false);
        }
        mHearder.platform = "android";
        mHearder.version = "3.0.3";

        // Milliseconds are divided down to whole seconds, so 12,345 ms becomes "12".
        mHearder.timestamp = String.valueOf(new Date().getTime() / 1000);
        String token = AppConfig.getInstance().getToken();
        // With no stored token, authorization is set to null so that no token is carried over from
        // an earlier request.
        if (token != null) {
            mHearder.authorization = "Bearer " + token;
        } else {
            mHearder.authorization = null;
        }

        mHearder.secret = "123";
    }

    /**
     * 移除所有请求
     * @param tag 需要移除的标签
     */
    public void removeAllRequest(Object tag){
        // This cancels every queued or running request that shares this tag.
        mRequestQueue.cancelAll(tag);
    }
}
