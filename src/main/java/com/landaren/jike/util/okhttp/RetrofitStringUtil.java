/*
 * Lazily builds one shared Retrofit instance whose OkHttp3 client runs StringRequestInterceptor on
 * every call, and hands out HubAPIService proxies built from it.
 */
package com.landaren.jike.util.okhttp;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/*
* 调用retrofit,拦截器返回json字串
* */
public class RetrofitStringUtil {

    private static RetrofitStringUtil mRetrofitUtil;
    private Retrofit retrofit;

    private RetrofitStringUtil() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new StringRequestInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(RetrofitUtil.getBaseUrl())
                .client(client)
                .addConverterFactory(new StringConverterFactory())
                .build();
    }

    public static RetrofitStringUtil getInstance() {
        // The first call builds the client and Retrofit; later calls reuse that instance.
        if (mRetrofitUtil == null) {
            mRetrofitUtil = new RetrofitStringUtil();
        }
        return mRetrofitUtil;
    }

    public HubAPIService getRequestApi() {
        // Retrofit.create returns a new proxy on each call, all backed by the shared client.
        return retrofit.create(HubAPIService.class);
    }
}
