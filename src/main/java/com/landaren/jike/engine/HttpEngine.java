/*
 * Sends GET and POST calls through the one shared Volley queue and expects every reply to parse as
 * a BaseResponse envelope. The envelope's data string is then parsed again with Gson into the
 * caller's class. Both kinds of call report through the same AccessListener callback, which
 * receives the URL, the envelope, the parsed data and any error.
 */
package com.landaren.jike.engine;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.landaren.jike.http.GsonRequest;
import com.landaren.jike.http.VolleyTools;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.model.request.BaseRequest;
import com.landaren.jike.model.response.BaseResponse;

public class HttpEngine {
    private Context mContext;
    /**
     * One Gson instance, reused for every nested parse this engine makes.
     */
    private Gson mGson;

    public HttpEngine(Context context) {
        mContext = context;
        mGson = new Gson();
    }

    /**
     * 发送一个get请求
     */
    public <K> void request(final String url, final Class<K> clazz, final AccessListener<K> listener) {
        RequestQueue queue = VolleyTools.getInstance(mContext).getQueue();

        // The request is typed to the envelope, not to K; K is decoded from its data field below.
        GsonRequest<BaseResponse> request = new GsonRequest<BaseResponse>(
                url,
                BaseResponse.class,
                new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        String result = response.data;
                        // With no data string or no target class, the listener still gets the
                        // envelope but null data, so callers must null-check the third argument.
                        if (result != null && clazz != null) {
                            K data = mGson.fromJson(result, clazz);
                            listener.onResponse(url, response, data, null);
                        } else {
                            listener.onResponse(url, response, null, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure the envelope and data are both null and only the error is
                        // set, so a non-null fourth argument marks a failed call.
                        listener.onResponse(url, null, null, volleyError);
                    }
                }
        );

        queue.add(request);
    }

    /**
     * 发送一个post请求
     */
    public <K> void requestPost(final String url, final Class<K> clazz, final BaseRequest content, final AccessListener<K> listener) {
        RequestQueue queue = VolleyTools.getInstance(mContext).getQueue();

        // Same flow as request, but content is handed to GsonRequest for the POST.
        GsonRequest<BaseResponse> request = new GsonRequest<>(Request.Method.POST,
                url,
                content,
                BaseResponse.class,
                new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        String result = response.data;
                        if (result != null && clazz != null) {
                            K data = mGson.fromJson(result, clazz);
                            listener.onResponse(url, response, data, null);
                        } else {
                            listener.onResponse(url, response, null, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        listener.onResponse(url, null, null, volleyError);
                    }
                });

        queue.add(request);
    }

    /**
     * 取消所有发送的请求
     */
    public void cancel(String tag) {
        RequestQueue queue = VolleyTools.getInstance(mContext).getQueue();
        // Volley cancels every queued request whose tag equals this one.
        queue.cancelAll(tag);
    }
}
