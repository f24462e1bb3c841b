/*
 * Adapts the shared Volley helper to the app's own callback interface. A request's JSON reply goes
 * to the listener's requestSuccess and any Volley error goes to requestFailed, so callers never
 * handle Volley listener types. Data classes such as Account and Login extend it so that an
 * instance can send requests.
 */
package com.landaren.jike.domain;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landaren.jike.util.VolleyUtil;

import org.json.JSONObject;

public class AjaxRequestHandle implements IAjaxRequest{
    @Override
    public void ajaxRequest(Object tag, int method, String url, final IAjaxRequestListener listener, String params) {
        VolleyUtil.getInstance().ajaxJson(tag, method,
                url,  new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        listener.requestSuccess(jsonObject);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        listener.requestFailed(volleyError);
                    }
                }, params);
    }
}
