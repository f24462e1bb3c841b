/*
 * Contract for loading the home hub, either as a parsed Observable or as a raw-string Retrofit
 * Call.
 */
package com.landaren.jike.domain.home;

import com.landaren.jike.domain.home.model.Hub;

import retrofit2.Call;

import rx.Observable;

public interface HomeDataSource {
    Observable<Hub> getHub();

    Call<String> getHubString();
}
