package com.landaren.jike.util.okhttp;

import com.google.gson.Gson;
import com.landaren.jike.domain.APIService;
import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import java.io.IOException;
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
                .setClient(new BodyClient(new OkClient(client)))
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

    /** OkHttp 2 refuses a POST or PATCH without a body (enrollBusiness, refreshToken): those go with an empty one. */
    private static final class BodyClient implements Client {
        private final Client client;

        BodyClient(Client client) {
            this.client = client;
        }

        @Override
        public Response execute(Request r) throws IOException {
            boolean needsBody = r.getBody() == null && (r.getMethod().equals("POST") || r.getMethod().equals("PATCH") || r.getMethod().equals("PUT"));
            return client.execute(needsBody ? new Request(r.getMethod(), r.getUrl(), r.getHeaders(), new TypedByteArray("application/json", new byte[0])) : r);
        }
    }

    public APIService getRequestApi() {
        return mApi;
    }
}
