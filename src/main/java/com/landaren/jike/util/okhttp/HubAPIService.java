/*
 * Retrofit endpoints for hub data: the whole hub, or one section chosen by path id with a style
 * query.
 */
package com.landaren.jike.util.okhttp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface HubAPIService {
    @GET("hub")
    Call<String> getHub();

    @GET("hub/section/{spu}")
    Call<String> getHubSection(@Path("spu") String spu, @Query("style") String style);

}
