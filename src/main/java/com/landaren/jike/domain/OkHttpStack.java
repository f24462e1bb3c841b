/*
 * Turns a Volley request into an OkHttp call and the OkHttp reply back into Volley's HttpResponse.
 * Timeouts are copied from the request, headers are merged, and the Volley method code picks the
 * builder method and body. The call runs synchronously on the calling thread. Response headers are
 * copied in order with repeated names kept, and the body is handed on as a stream.
 */
package com.landaren.jike.domain;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Volley's HTTP stack on an OkHttp client.
 */
public class OkHttpStack extends BaseHttpStack {
    private final OkHttpClient mClient;

    public OkHttpStack(OkHttpClient client) {
        mClient = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // The shared client is cloned so that per-request timeouts do not change the client used
        // by other requests.
        OkHttpClient client = mClient.clone();
        // One value covers connect, read and write, so a 5000 ms request timeout gives each phase
        // up to 5000 ms.
        int timeoutMs = request.getTimeoutMs();
        client.setConnectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        client.setReadTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(timeoutMs, TimeUnit.MILLISECONDS);

        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(request.getUrl());
        // Copied into a new map, so an additional header with the same name wins without changing
        // the request's own map.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        // Read once here; an AuthFailureError from getBody propagates to Volley.
        byte[] body = request.getBody();
        switch (request.getMethod()) {
            // The legacy method posts only when a body exists; otherwise the builder keeps
            // OkHttp's default GET.
            case Request.Method.DEPRECATED_GET_OR_POST:
                if (body != null) {
                    builder.post(body(request, body));
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                builder.delete();
                break;
            case Request.Method.POST:
                // The helper turns a null body into an empty one, because OkHttp requires a body
                // for POST, PUT and PATCH.
                builder.post(body(request, body));
                break;
            case Request.Method.PUT:
                builder.put(body(request, body));
                break;
            case Request.Method.PATCH:
                builder.patch(body(request, body));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }

        // Blocks until the response headers arrive; a network IOException passes up to Volley.
        Response response = client.newCall(builder.build()).execute();
        List<Header> responseHeaders = new ArrayList<>();
        Headers okHeaders = response.headers();
        for (int i = 0; i < okHeaders.size(); i++) {
            responseHeaders.add(new Header(okHeaders.name(i), okHeaders.value(i)));
        }
        if (response.body() == null) {
            return new HttpResponse(response.code(), responseHeaders);
        }
        // contentLength is -1 when the length is unknown and is passed on as is. The stream is
        // left open for Volley to read.
        return new HttpResponse(response.code(), responseHeaders, (int) response.body().contentLength(),
                response.body().byteStream());
    }

    private static RequestBody body(Request<?> request, byte[] body) {
        // The content type comes from the request, and a null body is sent as zero bytes.
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body == null ? new byte[0] : body);
    }
}
