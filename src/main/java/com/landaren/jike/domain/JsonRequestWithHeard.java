/*
 * Sends a Volley JSON request whose headers come from a Hearder object. Call setHearder, and
 * setIsPin if needed, before the request is queued, because Volley reads getHeaders when it
 * dispatches. Without a Hearder, no custom headers are sent.
 */
package com.landaren.jike.domain;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsonRequestWithHeard extends JsonObjectRequest {
    /**
     * Defaults to false, so the pin header is omitted unless setIsPin(true) is called.
     */
    private boolean mIsPin;

    public JsonRequestWithHeard(int method, String url, JSONObject jsonRequest,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public void setIsPin(boolean pin) {
        mIsPin = pin;
    }

    private Hearder mHearder;

    public void setHearder(Hearder header) {
        mHearder = header;
    }

    /**
     * Builds a new map on each call. Header names are the literal keys below, not standard names
     * such as Content-Type.
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (mHearder != null) {
            putHeader(headers, "contentType", mHearder.contentType);
            putHeader(headers, "authorization", mHearder.authorization);
            // The pin is sent only when mIsPin is set, even if Hearder.pin has a value.
            if (mIsPin) putHeader(headers, "pin", mHearder.pin);
            putHeader(headers, "version", mHearder.version);
            putHeader(headers, "platform", mHearder.platform);
            putHeader(headers, "timestamp", mHearder.timestamp);
            putHeader(headers, "secret", mHearder.secret);
        }
        return headers;
    }

    /**
     * Skips null values so that unset Hearder fields add no header entry.
     */
    private static void putHeader(Map<String, String> headers, String name, String value) {
        if (value != null) headers.put(name, value);
    }
}
