/*
 * Fetches the user count from the statistics endpoint through this provider's own HttpEngine and
 * hands the parsed GetUserCountResponse to the caller.
 */
package com.landaren.jike.provider;

import com.android.volley.VolleyError;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.engine.HttpEngine;
import com.landaren.jike.http.UrlGenerator;
import com.landaren.jike.http.Urls;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.GetUserCountResponse;

public class StatisticsProvider {

    private HttpEngine mEngine;

    public StatisticsProvider() {
        mEngine = new HttpEngine(JiKeApp.getInstance());
    }

    public void getUserCount(final AccessListener listener) {
        String url = UrlGenerator.getUrl(Urls.URL_STATISTICS_USER_COUNT, null);
        mEngine.request(url, GetUserCountResponse.class, new AccessListener<GetUserCountResponse>() {
            @Override
            public void onResponse(String tag, BaseResponse baseResponse, GetUserCountResponse o, VolleyError volleyError) {
                // The reply code is not checked here, so any reply without a VolleyError is
                // forwarded; the caller must read baseResponse.code itself.
                if (volleyError == null) {
                    listener.onResponse(tag, baseResponse, o, volleyError);
                }
            }
        });
    }
}
