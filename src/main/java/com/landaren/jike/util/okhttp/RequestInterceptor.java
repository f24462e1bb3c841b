/*
 * OkHttp 2 interceptor that adds client headers to each outgoing request, logs the request and the
 * response, and buffers the response body so it can be both logged and passed on. The header
 * values are read from shared app state on every call: the location, the stored token and the
 * current locale.
 */
package com.landaren.jike.util.okhttp;

import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.util.LocationUtil;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

public class RequestInterceptor implements Interceptor{
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long t1 = System.nanoTime();
        // header() replaces any existing contentType value, while the addHeader() calls below
        // append to whatever is already there.
        Request.Builder builder = request.newBuilder().header("contentType", "application/json");
        // The pin header is sent only when a geo fix is known, the permission is held and the
        // global geo string is non-empty.
        if (LocationUtil.getInstance().isHasGeo() && LocationUtil.ismHasPermissions() && JiKeApp.mGlobalGeo != null
                && !"".equals(JiKeApp.mGlobalGeo)) {
            builder.addHeader("pin", JiKeApp.mGlobalGeo);
        }

        String token = AppConfig.getInstance().getToken();
        // A null token means no authorization header is sent at all.
        if (token != null) {
            builder.addHeader("authorization", "Bearer " + token);
        }
        Locale locale = JiKeApp.getInstance().getResources().getConfiguration().locale;
        String lang = locale.getLanguage();

        builder.addHeader("platform", "android");
        builder.addHeader("version", "3.3.1");
        // Milliseconds divided by 1000 and truncated, so the header carries whole seconds.
        builder.addHeader("timestamp", String.valueOf(new Date().getTime() / 1000));
        builder.addHeader("secret", "123");
        builder.addHeader("lang", lang);
        request = builder.build();
        // the bearer token is kept out of the log
        Logger.t(0).v("Sending request %s %n%s", request.url(),
                request.headers().newBuilder().removeAll("authorization").build());
        Response response = chain.proceed(request);
        long t2 = System.nanoTime();
        // Nanosecond difference divided by 1e6 gives milliseconds, e.g. 12,345,678 ns logs as
        // 12.3ms.
        Logger.t(0).v("Received response for %s in %.1fms%n%s", response.request().url(), (t2 - t1) / 1e6d, response.headers());
        MediaType mediaType = null;
        String bodyString = null;
        if (response.body() != null) {
            // string() reads the body to the end and closes it, so it can be read only once; the
            // text is rebuilt into a new body below.
            bodyString  = response.body().string();
             mediaType = response.body().contentType();
            Logger.t(0).json(bodyString);
        }
        if (response.body() != null) {
            // The new body holds the same text and media type, so later readers see the content
            // the log showed.
            ResponseBody responseBody = ResponseBody.create(mediaType, bodyString);
            response = response.newBuilder().body(responseBody).build();
        }
        return response;
    }

}
