/*
 * OkHttp3 interceptor used by RetrofitStringUtil's client: it adds client headers to each request,
 * logs the request and the response with the elapsed time, and buffers the body so it can still be
 * read after logging. The location, token and locale values are read from app state on every
 * request.
 */
package com.landaren.jike.util.okhttp;

import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.util.LocationUtil;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class StringRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long t1 = System.nanoTime();
        // header() sets contentType by replacing any earlier value; the calls below use
        // addHeader(), which appends.
        Request.Builder builder = request.newBuilder().header("contentType", "application/json");
        // pin is added only when geo is available, the permission is held and mGlobalGeo is
        // non-null and non-empty.
        if (LocationUtil.getInstance().isHasGeo() && LocationUtil.ismHasPermissions() && JiKeApp.mGlobalGeo != null
                && !JiKeApp.mGlobalGeo.equals("")) {
            builder.addHeader("pin", JiKeApp.mGlobalGeo);
        }

        String token = AppConfig.getInstance().getToken();
        // With no stored token, the request goes out without an authorization header.
        if (token != null) {
            builder.addHeader("authorization", "Bearer " + token);
        }
        Locale locale = JiKeApp.getInstance().getResources().getConfiguration().locale;
        String lang = locale.getLanguage();

        builder.addHeader("platform", "android");
        builder.addHeader("version", "3.3.1");
        // Epoch milliseconds divided by 1000 and truncated to whole seconds.
        builder.addHeader("timestamp", String.valueOf(new Date().getTime() / 1000));
        builder.addHeader("secret", "123");
        builder.addHeader("lang", lang);
        request = builder.build();
        // the bearer token is kept out of the log
        Logger.t(0).v("Sending request %s %n%s", request.url(),
                request.headers().newBuilder().removeAll("authorization").build());
        Response response = chain.proceed(request);
        long t2 = System.nanoTime();
        // Elapsed nanoseconds over 1e6 is milliseconds; for example, 2,500,000 ns prints as 2.5ms.
        Logger.t(0).v("Received response for %s in %.1fms%n%s", response.request().url(), (t2 - t1) / 1e6d, response.headers());
        MediaType mediaType = null;
        String bodyString = null;
        if (response.body() != null) {
            // string() consumes and closes the body, so this is its only read; the text is kept
            // for the replacement body.
            bodyString  = response.body().string();
            mediaType = response.body().contentType();
            Logger.t(0).json(bodyString);
        }
        if (response.body() != null) {
            // The replacement body carries the same text and media type, so the caller can still
            // read the response.
            ResponseBody responseBody = ResponseBody.create(mediaType, bodyString);
            response = response.newBuilder().body(responseBody).build();
        }
        return response;
    }
}
