/*
 * Runs a request asynchronously on one OkHttp client shared by every call and delivers the outcome
 * on the given activity's UI thread through MyCallBack. A network failure arrives as OkHttp's
 * IOException. A completed response is split by status: a successful body goes to onResponse as a
 * string, and any other status becomes an IOException that carries the code and the body.
 */
package com.landaren.jike.http.okhttp;

import android.app.Activity;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Sends an OkHttp request and reports the result on the activity's UI thread.
 */
public class OkHttpUtil {
    private static final OkHttpClient sClient = new OkHttpClient();

    public static void postData2Server(final Activity activity, final Request request, final MyCallBack callBack) {
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request req, final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(req, e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read here, on OkHttp's background thread, because reading it does
                // I/O and can be done only once; a 404 with body "gone" ends as onFailure with the
                // message "HTTP 404: gone".
                final String body = response.body().string();
                final boolean ok = response.isSuccessful();
                final int code = response.code();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callBack.onResponse(body);
                        } else {
                            // Passes the request that was enqueued, while the network-failure path
                            // passes the one OkHttp reports.
                            callBack.onFailure(request, new IOException("HTTP " + code + ": " + body));
                        }
                    }
                });
            }
        });
    }

    public interface MyCallBack {
        void onFailure(Request request, IOException e);

        void onResponse(String json);
    }
}
