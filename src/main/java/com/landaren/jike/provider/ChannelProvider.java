/*
 * Fetches the channel list and pages of channel items through a shared HttpEngine, with no login
 * key in the URL. getAllChannel forwards a reply only when there is no network error, while both
 * getChannelItemListById forms pass every call straight through, error included, so their
 * listeners have to check error themselves.
 */
package com.landaren.jike.provider;

import com.android.volley.VolleyError;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.engine.HttpEngine;
import com.landaren.jike.http.UrlGenerator;
import com.landaren.jike.http.Urls;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.GetAllChannelResponse;
import com.landaren.jike.model.response.GetChannelItemListResponse;

public class ChannelProvider {
    private HttpEngine mEngine = new HttpEngine(JiKeApp.getInstance());
    /**
     * Public field initialised to -1; any change to it comes from outside this class.
     */
    public int typeThreeChannelId = -1;

    public final void getAllChannel(final AccessListener listener){
        String url = UrlGenerator.getUrl(Urls.URL_GET_ALL_CHANNEL, null);
        mEngine.request(url, GetAllChannelResponse.class, new AccessListener<GetAllChannelResponse>() {
            @Override
            public void onResponse(String tag, BaseResponse response, GetAllChannelResponse model, VolleyError error) {
                if (error == null) {
                    listener.onResponse(tag, response, model, error);
                }
            }
        });
    }

    public void getChannelItemListById(int channelId, final AccessListener listener) {
        // Fixed page: asks for start 0 and count 50, the same as calling the paged overload with
        // (channelId, 0, 50).
        String url = UrlGenerator.getUrl(Urls.URL_QUERY_CHANNEL_BY_ID, UrlGenerator.QUERYCHANNEL, String.valueOf(channelId), String.valueOf(0), String.valueOf(50));
        mEngine.request(url, GetChannelItemListResponse.class, new AccessListener<GetChannelItemListResponse>() {
            @Override
            public void onResponse(String tag, BaseResponse response, GetChannelItemListResponse model, VolleyError error) {
                // Forwarded even when error is set.
                listener.onResponse(tag, response, model, error);
            }

        });
    }

    public void getChannelItemListById(int channelId,int start,int count, final AccessListener listener) {
        // Same request with the caller's paging, e.g. start 50 and count 50 for the second page of
        // fifty.
        String url = UrlGenerator.getUrl(Urls.URL_QUERY_CHANNEL_BY_ID, UrlGenerator.QUERYCHANNEL, String.valueOf(channelId), String.valueOf(start), String.valueOf(count));
        mEngine.request(url, GetChannelItemListResponse.class, new AccessListener<GetChannelItemListResponse>() {
            @Override
            public void onResponse(String tag, BaseResponse response, GetChannelItemListResponse model, VolleyError error) {
                listener.onResponse(tag, response, model, error);
            }

        });
    }

}
