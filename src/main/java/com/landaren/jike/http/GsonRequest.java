/*
 * Volley request: the constructor turns the body into JSON once; Volley then calls getBody to send
 * it, parseNetworkResponse on a worker thread to build T, and deliverResponse to hand it to the
 * listener.
 */
package com.landaren.jike.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.landaren.jike.model.request.BaseRequest;

import java.io.UnsupportedEncodingException;

/**
 * Volley request whose reply is parsed by Gson into clazz; a body, when given, is sent as JSON.
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * One Gson shared by all requests; Gson can be shared across threads.
     */
    private static final Gson sGson = new Gson();
    private final Class<T> mClazz;
    private final Response.Listener<T> mListener;
    private final String mBody;

    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Plain GET with no body.
        this(Method.GET, url, null, clazz, listener, errorListener);
    }

    public GsonRequest(int method, String url, BaseRequest body, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClazz = clazz;
        mListener = listener;
        // Serialized once here, so changes to body after construction are not sent.
        mBody = body == null ? null : sGson.toJson(body);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body makes Volley send the request without one.
            return mBody == null ? null : mBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the reply's Content-Type, with UTF-8 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(sGson.fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // Bad charset or JSON goes to the error listener as a ParseError rather than throwing.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this on the main thread by default, after a successful parse.
        mListener.onResponse(response);
    }
}
