package com.landaren.jike.util.okhttp;

import com.google.gson.Gson;
import com.landaren.jike.domain.APIService;
import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * Builds the APIService (Retrofit 1, OkHttp 2 with RequestInterceptor's headers, Gson bodies,
 * rx.Observable results).
 */
public class RetrofitUtil {
    private static RetrofitUtil mRetrofitUtil;
    private final APIService mApi;

    private RetrofitUtil() {
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(new RequestInterceptor());
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(getBaseUrl())
                .setClient(new OkClient(client))
                .setConverter(new GsonConverter(new Gson()))
                .build();
        mApi = restAdapter.create(APIService.class);
    }

    /** The API's base URL; the system property "jike.api" overrides it (must end with "/"). */
    public static String getBaseUrl() {
        return System.getProperty("jike.api", "https://api.service.example/v2.0/");
    }

    public static RetrofitUtil getInstance() {
        if (mRetrofitUtil == null) {
            mRetrofitUtil = new RetrofitUtil();
        }
        return mRetrofitUtil;
    }

    public APIService getRequestApi() {
        return mApi;
    }
}
