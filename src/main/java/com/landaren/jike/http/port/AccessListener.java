/*
 * Callback that hands over a request's key, its base response, the typed data and any Volley error
 * in one call.
 */
package com.landaren.jike.http.port;

import com.android.volley.VolleyError;
import com.landaren.jike.model.response.BaseResponse;

public interface AccessListener<K> {
    void onResponse(String key, BaseResponse mBaseResponse, K data, VolleyError mVolleyError);
}
