/*
 * Local home data source, created lazily as one shared instance and handed to HomeRepository next
 * to the remote source, which receives all hub requests.
 */
package com.landaren.jike.domain.home.local;

import com.landaren.jike.domain.home.HomeDataSource;
import com.landaren.jike.domain.home.model.Hub;

import retrofit2.Call;

import rx.Observable;

public class HomeLocalDataSource implements HomeDataSource {
    private static HomeLocalDataSource INSTANCE;

    private HomeLocalDataSource() {
    }

    /**
     * Creates the instance on the first call, then reuses it.
     */
    public static HomeLocalDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HomeLocalDataSource();
        }
        return INSTANCE;
    }

    @Override
    public Observable<Hub> getHub() {
        return null;
    }

    @Override
    public Call<String> getHubString() {
        return null;
    }
}
