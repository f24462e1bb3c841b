/*
 * Callback pair that receives either a request's JSON body or its Volley error.
 */
package com.landaren.jike.domain;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface IAjaxRequestListener {
    public void requestSuccess(JSONObject object);

    public void requestFailed(VolleyError volleyError);
}
