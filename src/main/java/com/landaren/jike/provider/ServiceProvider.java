/*
 * Wraps the service-related server endpoints. Each method builds a URL with UrlGenerator, sends it
 * through the shared HttpEngine as a GET or a JSON POST, and forwards the parsed reply to the
 * caller's listener only when the reply code is "0". Methods that act for the signed-in user put
 * the login key and user ID from userProvider into the URL, and addService and deleteService call
 * userProvider.reEnter() on code "1101". For other codes and for any VolleyError the caller's
 * listener is not called. Image upload does not use HttpEngine; it posts a multipart form through
 * OkHttpUtil and reports progress.
 */
package com.landaren.jike.provider;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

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
import com.landaren.jike.model.request.AddServiceRequest;
import com.landaren.jike.model.request.DeleteServiceRequest;
import com.landaren.jike.model.request.UpdateServiceRequest;
import com.landaren.jike.model.response.AddServiceResponse;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.GetServiceByIdResponse;
import com.landaren.jike.model.response.GetServiceByKeywordResponse;
import com.landaren.jike.model.response.GuideResponse;
import com.landaren.jike.model.response.QueryServiceResponse;
import com.landaren.jike.model.response.ServiceImgResponse;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.util.List;

public class ServiceProvider {
    /**
     * Content type declared for the image part built in uploadServiceImg.
     */
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
    /**
     * One engine per provider, created in the constructor on the application instance; every GET
     * and JSON POST in this class goes through it.
     */
    private HttpEngine mEngine;

    @Dependency
    private UserProvider userProvider;

    public ServiceProvider() {
        mEngine = new HttpEngine(JiKeApp.getInstance());
    }

    /**
     * 添加一个服务
     *
     * @param request
     * @param listener
     */
    public void addService(AddServiceRequest request, final AccessListener
            listener) {
        // The login key and user ID are read when the call is made, so the URL carries whatever
        // session is current at that moment.
        String url = UrlGenerator.getLoginedPostUrl(Urls.URL_ADD_SERVICE, userProvider.getLoginKey(), userProvider.getUserId());
        // The request object is sent as the POST body and the reply is parsed as
        // AddServiceResponse; the wrapper below decides whether the caller hears about it.
        mEngine.requestPost(url, AddServiceResponse.class, request, new AccessListener() {
            @Override
            public void onResponse(String s, BaseResponse baseResponse, Object o, VolleyError volleyError) {
                // The reply is inspected only when no transport error occurred; on a VolleyError
                // the caller's listener is never called.
                if (volleyError == null) {
                    // Code "1101" goes to userProvider.reEnter() instead of to the caller, whose
                    // listener is not told.
                    if ("1101".equals(baseResponse.code)) {
                        userProvider.reEnter();
                    } else if ("0".equals(baseResponse.code)) {
                        // On success the four arguments are passed to the caller unchanged.
                        listener.onResponse(s, baseResponse, o, volleyError);
                    }
                }
            }
        });
    }

    /**
     * 服务的更新操作
     *
     * @param request
     * @param listener
     */
    public void updateService(UpdateServiceRequest request, final AccessListener listener) {
        // Same signed POST as addService, sent to the update URL, and the reply is also parsed as
        // AddServiceResponse.
        String url = UrlGenerator.getLoginedPostUrl(Urls.URL_UPDATE_SERVICE, userProvider.getLoginKey(), userProvider.getUserId());
        mEngine.requestPost(url, AddServiceResponse.class, request, new AccessListener() {
            @Override
            public void onResponse(String tag, BaseResponse baseResponse, Object o, VolleyError volleyError) {
                if (volleyError == null) {
                    // Unlike addService, code "1101" is not routed to reEnter here; every code
                    // other than "0" is ignored.
                    if ("0".equals(baseResponse.code)) {
                        listener.onResponse(tag, baseResponse, o, volleyError);
                    }
                }
            }
        });
    }

    /**
     * 删除服务
     *
     * @param request
     * @param listener
     */
    public void deleteService(DeleteServiceRequest request,
                              final AccessListener listener) {
        // Delete is a signed GET. Only request.id is used, as the single value filled into the
        // DELETESERVICE template.
        String url = UrlGenerator.getLoginedGetUrl(Urls.URL_DELETE_SERVICE, UrlGenerator.DELETESERVICE, new String[]{String.valueOf(request.id)}, userProvider.getLoginKey(), userProvider.getUserId());
        // The response class passed is null, so no typed body is asked for; only baseResponse.code
        // is checked below.
        mEngine.request(url, null, new AccessListener() {
            @Override
            public void onResponse(String tag, BaseResponse baseResponse, Object o, VolleyError volleyError) {
                if (volleyError == null) {
                    if ("1101".equals(baseResponse.code)) {
                        userProvider.reEnter();
                    } else if ("0".equals(baseResponse.code)) {
                        listener.onResponse(tag, baseResponse, o, volleyError);
                    }
                }
            }
        });
    }

    /**
     * Removes several images of one service in a single signed GET; the image IDs travel as one
     * comma-separated string.
     */
    public void deleteServiceImg(String serviceId, List<Long> imgId, final AccessListener listener) {
        // Builds the joined ID string with no trailing comma. For [5, 7, 9] the loop gives "5",
        // then "5,7", then "5,7,9". An empty list leaves "", and that empty value is still sent.
        String imageStr = "";
        for (int i = 0; i < imgId.size(); i++) {
            if (i == 0) {
                imageStr = String.valueOf(imgId.get(i));
            } else {
                imageStr = imageStr + "," + String.valueOf(imgId.get(i));
            }
        }
        // Values are filled into the DeleteServiewImg template in this order: the service ID
        // first, then the joined image IDs.
        String url = UrlGenerator.getLoginedGetUrl(Urls.URL_DELETE_SERVICE_IMG, UrlGenerator.DeleteServiewImg, new String[]{serviceId, imageStr}, userProvider.getLoginKey(), userProvider.getUserId());
        mEngine.request(url, null, new AccessListener() {
            @Override
            public void onResponse(String tag, BaseResponse baseResponse, Object o, VolleyError volleyError) {
                // Code "1101" is not handled here; only "0" is forwarded.
                if (volleyError == null && "0".equals(baseResponse.code)) {
                    listener.onResponse(tag, baseResponse, o, volleyError);
                }
            }
        });
    }

    /*获取策划添加页*/
    public void guide(final AccessListener listener) {
        // The guide URL takes no parameters, so null is passed.
        String url = UrlGenerator.getUrl(Urls.URL_GUILDE, null);
        mEngine.request(url, GuideResponse.class, new AccessListener<GuideResponse>() {
            @Override
            public void onResponse(String tag, BaseResponse baseResponse, GuideResponse o, VolleyError volleyError) {

                // baseResponse is checked for null before its code is read; only code "0" is
                // forwarded.
                if (volleyError == null && baseResponse != null && baseResponse.code.equals("0")) {
                    listener.onResponse(tag, baseResponse, o, volleyError);
                }
            }
        });
    }

    /**
     * 服务的展示请求
     *
     * @param params
     * @param listener
     */
    public void queryService(String[] params, final AccessListener listener) {
        // params are passed through to the QUERYSERVICE template as given, so their order must
        // match that template. No login key or user ID is added.
        String url = UrlGenerator.getUrl(Urls.URL_QUERY_SERVICE, UrlGenerator.QUERYSERVICE, params);
        mEngine.request(url, QueryServiceResponse.class, new AccessListener<QueryServiceResponse>() {
            @Override
            public void onResponse(String tag, BaseResponse baseResponse, QueryServiceResponse o, VolleyError volleyError) {
                if (volleyError == null) {
                    if ("0".equals(baseResponse.code)) {
                        listener.onResponse(tag, baseResponse, o, volleyError);
                    }
                }
            }
        });
    }


    /*根据用户id获取用户服务*/
    public void queryServiceByUserId(String[] params, final AccessListener listener) {
        // Works like queryService, but it uses the by-user endpoint and the QUERYBYUSERID
        // template.
        String url = UrlGenerator.getUrl(Urls.URL_QUERY_SERVICE_BY_USERID, UrlGenerator.QUERYBYUSERID, params);
        mEngine.request(url, QueryServiceResponse.class, new AccessListener<QueryServiceResponse>() {
            @Override
            public void onResponse(String tag, BaseResponse baseResponse, QueryServiceResponse o, VolleyError volleyError) {
                if (volleyError == null && "0".equals(baseResponse.code)) {
                    listener.onResponse(tag, baseResponse, o, volleyError);
                }
            }
        });
    }

    /*根据关键字获取服务*/
    public void queryServiceByKeyword(String[] params, final AccessListener listener) {
        // Fills the keyword query parameters into the QUERYBYKEYWORD template in the order given.
        String url = UrlGenerator.getUrl(Urls.URL_QUERY_SERVICE_BY_KEYWORD, UrlGenerator.QUERYBYKEYWORD, params);
        // Logs the full URL at debug level, tagged with the method name.
        Log.d("queryServiceByKeyword", url);
        mEngine.request(url, GetServiceByKeywordResponse.class, new AccessListener<GetServiceByKeywordResponse>() {

            @Override
            public void onResponse(String s, BaseResponse baseResponse, GetServiceByKeywordResponse getServiceByKeywordResponse, VolleyError volleyError) {
                if (volleyError == null && "0".equals(baseResponse.code)) {
                    listener.onResponse(s, baseResponse, getServiceByKeywordResponse, volleyError);
                }
            }
        });
    }


    /**
     * 根据id取服务 获取未处理描述的文档
     *
     * @param id
     * @param listener
     */
    public void queryServiceById(String id, final AccessListener listener) {
        // Uses the same URL and template as queryServiceDesById and differs only in the trailing
        // flag "0". The reply is parsed as GetServiceByIdResponse, while queryServiceDesById uses
        // QueryServiceResponse.
        String url = UrlGenerator.getUrl(Urls.URL_QUERY_SERVICE_BY_ID, UrlGenerator.QUERYBYID, id, "0");
        mEngine.request(url, GetServiceByIdResponse.class, new AccessListener<GetServiceByIdResponse>() {

                    @Override
                    public void onResponse(String tag, BaseResponse baseResponse, GetServiceByIdResponse o, VolleyError volleyError) {
                        // This is the only wrapper here that reacts to failure. A transport error
                        // or a null reply shows a short "network error" toast on the application
                        // instance, and the caller's listener is still not called. A non-null
                        // reply with a code other than "0" matches neither branch and is ignored.
                        if (volleyError == null && baseResponse != null) {
                            if ("0".equals(baseResponse.code)) {
                                listener.onResponse(tag, baseResponse, o, volleyError);
                            }
                        } else {
                            Toast.makeText(JiKeApp.getInstance(), "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * 根据id取服务描述的文档
     *
     * @param id
     * @param listener
     */
    public void queryServiceDesById(String id, final AccessListener listener) {
        // Trailing flag "1" selects the description variant of the by-ID query that
        // queryServiceById sends with "0".
        String url = UrlGenerator.getUrl(Urls.URL_QUERY_SERVICE_BY_ID, UrlGenerator.QUERYBYID, id, "1");
        mEngine.request(url, QueryServiceResponse.class, new AccessListener<QueryServiceResponse>() {
            @Override
            public void onResponse(String tag, BaseResponse baseResponse, QueryServiceResponse o, VolleyError volleyError) {
                if (volleyError == null && "0".equals(baseResponse.code)) {
                    listener.onResponse(tag, baseResponse, o, volleyError);
                }
            }
        });
    }

    /**
     * Fetches service images; the values in param are filled into the SERVICEIMG template in the
     * order given.
     */
    public void fetchServiceImg(String[] param, final AccessListener listener) {
        String url = UrlGenerator.getUrl(Urls.URL_SERVICE_DOWNLOAD, UrlGenerator.SERVICEIMG, param);
        mEngine.request(url, ServiceImgResponse.class, new AccessListener<ServiceImgResponse>() {
            @Override
            public void onResponse(String s, BaseResponse baseResponse, ServiceImgResponse serviceImgResponse, VolleyError volleyError) {
                if (volleyError == null && "0".equals(baseResponse.code)) {
                    listener.onResponse(s, baseResponse, serviceImgResponse, volleyError);
                }
            }
        });
    }

    /**
     * Uploads one image file for a service as a multipart POST over OkHttp. Upload progress goes
     * to listener, and sending plus the result delivered to callBack are handled by OkHttpUtil
     * with the given activity.
     */
    public void uploadServiceImg(Activity activity, int serviceId, File file, UIProgressRequestListener listener, OkHttpUtil.MyCallBack callBack) {
        // The URL carries the login key and user ID like the JSON POSTs do; the form also repeats
        // the user ID as a field.
        String servicePostUrl = UrlGenerator.getLoginedPostUrl(Urls.URL_SERVICE_UPLOAD, userProvider.getLoginKey(), userProvider.getUserId());
        MultipartBuilder builder = new MultipartBuilder();
        // FORM makes the body multipart/form-data, so each part is sent as a named form field.
        builder.type(MultipartBuilder.FORM);
        builder.addFormDataPart("userId", String.valueOf(userProvider.getUserId()));
        builder.addFormDataPart("imageType", "png");
        builder.addFormDataPart("serviceId", String.valueOf(serviceId));
        // The file goes in part "img" with file name "service.jpg" and the content type declared
        // in MEDIA_TYPE_JPG.
        builder.addFormDataPart("img", "service.jpg",
                RequestBody.create(MEDIA_TYPE_JPG, file));
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(servicePostUrl)
                .post(new ProgressRequestBody(requestBody, listener))
                .tag(this)
                .build();
        // Sending the request and reporting the outcome to callBack are left to OkHttpUtil.
        OkHttpUtil.postData2Server(activity, request, callBack);
    }

}
