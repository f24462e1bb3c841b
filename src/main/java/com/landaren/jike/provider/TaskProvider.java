/*
 * Sends task operations to the server. Publish, cancel and modify go as JSON POSTs and the
 * nearby-task query as a GET, each with the login key and user ID from userProvider in the URL.
 * Task images are uploaded as a multipart form through OkHttpUtil. Each wrapper listener forwards
 * a reply to the caller only on code "0" and calls userProvider.reEnter() on "1101"; other codes
 * are not passed on. Only getSurrounderTask checks volleyError and returns early on a transport
 * error.
 */
package com.landaren.jike.provider;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.di.Dependency;
import com.landaren.jike.engine.HttpEngine;
import com.landaren.jike.http.UrlGenerator;
import com.landaren.jike.http.Urls;
import com.landaren.jike.http.okhttp.OkHttpUtil;
import com.landaren.jike.http.okhttp.ProgressRequestBody;
import com.landaren.jike.http.okhttp.UIProgressRequestListener;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.model.request.CancelTaskRequest;
import com.landaren.jike.model.request.TaskRequest;
import com.landaren.jike.model.request.UpdateTaskRequest;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.GetSurrounderTaskResponse;
import com.landaren.jike.model.response.TaskResponse;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;

public class TaskProvider {
    /**
     * Content type declared for the image part built in sendTaskImg.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    private HttpEngine mEngine;

    @Dependency
    private UserProvider userProvider;

    public TaskProvider() {
        mEngine = new HttpEngine(JiKeApp.getInstance());
    }

    /**
     * 发布任务
     *
     * @param taskRequest
     */
    public void publish(TaskRequest taskRequest, final AccessListener listener) {
        String url = UrlGenerator.getLoginedPostUrl(Urls.URL_PUBLISH_TASK, userProvider.getLoginKey(), userProvider.getUserId());
        // Overwrites whatever userId the caller set with the signed-in user's ID, so the body
        // names the same user as the URL.
        taskRequest.userId = userProvider.getUserId();
        mEngine.requestPost(url, TaskResponse.class, taskRequest, new AccessListener() {
            @Override
            public void onResponse(String s, BaseResponse baseResponse, Object o, VolleyError volleyError) {
                if ("1101".equals(baseResponse.code)) {
                    userProvider.reEnter();
                } else if ("0".equals(baseResponse.code)) {
                    listener.onResponse(s, baseResponse, o, volleyError);
                }
            }
        });
    }

    /**
     * 取消任务
     *
     * @param taskId
     * @param listener
     */
    public void cancel(int taskId, final AccessListener listener) {
        String url = UrlGenerator.getLoginedPostUrl(Urls.URL_CANCEL_TASK, userProvider.getLoginKey(), userProvider.getUserId());
        // The cancel body is built here from taskId alone: userId comes from the session and
        // status is fixed at 1 for every cancel.
        CancelTaskRequest request = new CancelTaskRequest();
        request.userId = userProvider.getUserId();
        request.id = taskId;
        request.status = 1;
        // The response class passed is null, so only baseResponse.code is used by the wrapper.
        mEngine.requestPost(url, null, request, new AccessListener() {
            @Override
            public void onResponse(String s, BaseResponse baseResponse,Object o,VolleyError volleyError) {
                if ("1101".equals(baseResponse.code)) {
                    userProvider.reEnter();
                } else if ("0".equals(baseResponse.code)) {
                    listener.onResponse(s, baseResponse, o, volleyError);
                }
            }
        });
    }

    /**
     * 更新任务
     *
     * @param updateTaskRequest
     * @param listener
     */
    public void modify(UpdateTaskRequest updateTaskRequest, final AccessListener listener) {
        String url = UrlGenerator.getLoginedPostUrl(Urls.URL_MODIFY_TASK, userProvider.getLoginKey(), userProvider.getUserId());
        // The caller's UpdateTaskRequest is sent as is; unlike publish, its userId is not filled
        // in here.
        mEngine.requestPost(url, null, updateTaskRequest, new AccessListener() {
            @Override
            public void onResponse(String s, BaseResponse baseResponse,Object o,VolleyError volleyError) {
                if ("1101".equals(baseResponse.code)) {
                    userProvider.reEnter();
                } else if ("0".equals(baseResponse.code)) {
                    listener.onResponse(s, baseResponse, o, volleyError);
                }
            }
        });
    }

    /*获取周边任务*/
    public void getSurrounderTask(double lng, double lat, final AccessListener listener) {
        // Longitude, then latitude, then a fixed "1" are filled into the GETALLTASK template in
        // that order, alongside the session's login key and user ID.
        String url = UrlGenerator.getLoginedGetUrl(Urls.URL_ALL_TASK, UrlGenerator.GETALLTASK, new String[]{
                String.valueOf(lng),
                String.valueOf(lat),
                "1"

        }, userProvider.getLoginKey(), userProvider.getUserId());
        mEngine.request(url, GetSurrounderTaskResponse.class, new AccessListener<GetSurrounderTaskResponse>() {
            @Override
            public void onResponse(String s, BaseResponse baseResponse, GetSurrounderTaskResponse getSurrounderTaskResponse, VolleyError volleyError) {
                // Returns on a transport error before baseResponse is read, so the caller hears
                // nothing in that case.
                if (volleyError != null) {
                    return;
                }
                if ("1101".equals(baseResponse.code)) {
                    userProvider.reEnter();
                } else if ("0".equals(baseResponse.code)) {
                    listener.onResponse(s, baseResponse, getSurrounderTaskResponse, volleyError);
                }
            }
        });
    }

    /**
     * Same multipart upload as the service image upload, but for a task: the form has field
     * "taskId", and the file goes in part "imgfile" named "task.jpg" with the PNG content type.
     * Progress goes to listener and the result to callBack.
     */
    public void sendTaskImg(Activity activity, int taskId, File file, UIProgressRequestListener listener, OkHttpUtil.MyCallBack callBack) {
        String servicePostUrl = UrlGenerator.getLoginedPostUrl(Urls.URL_UPLOAD_TASK, userProvider.getLoginKey(), userProvider.getUserId());
        MultipartBuilder builder = new MultipartBuilder();
        builder.type(MultipartBuilder.FORM);
        builder.addFormDataPart("userId", String.valueOf(userProvider.getUserId()));
        builder.addFormDataPart("imageType", "png");
        builder.addFormDataPart("taskId", String.valueOf(taskId));
        builder.addFormDataPart("imgfile", "task.jpg",
                RequestBody.create(MEDIA_TYPE_PNG, file));
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(servicePostUrl)
                .post(new ProgressRequestBody(requestBody, listener))
                .tag(this)
                .build();
        // Sending the request and reporting the outcome to callBack are left to OkHttpUtil with
        // the given activity.
        OkHttpUtil.postData2Server(activity, request, callBack);
    }

}
