/*
 * Shared home repository that holds remote and local home sources and serves both hub requests
 * from the remote one.
 */
package com.landaren.jike.domain.home;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.home.local.HomeLocalDataSource;
import com.landaren.jike.domain.home.model.Hub;
import com.landaren.jike.domain.home.remote.HomeRemoteDataSource;

import retrofit2.Call;

import rx.Observable;

public class HomeRepository implements HomeDataSource {
    private static HomeRepository INSTANCE;
    private HomeRemoteDataSource mHomeRemoteDateSource;
    private HomeLocalDataSource mHomeLocalDataSource;

    private HomeRepository(@NonNull HomeRemoteDataSource homeRemoteDateSource,
                           @NonNull HomeLocalDataSource homeLocalDataSource) {
        mHomeRemoteDateSource = homeRemoteDateSource;
        mHomeLocalDataSource = homeLocalDataSource;
    }

    /**
     * Creates the instance only on the first call. Later calls return it and ignore the sources
     * passed in, so the first caller fixes which sources are used.
     */
    public static HomeRepository getInstance(@NonNull HomeRemoteDataSource homeRemoteDateSource,
                                             @NonNull HomeLocalDataSource homeLocalDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new HomeRepository(homeRemoteDateSource, homeLocalDataSource);
        }
        return INSTANCE;
    }

    /**
     * Returns the remote Observable as-is; the repository adds no caching or transformation.
     */
    @Override
    public Observable<Hub> getHub() {
        return mHomeRemoteDateSource.getHub();
    }

    /**
     * Passes the remote Call through, and the caller decides whether to execute or enqueue it.
     */
    @Override
    public Call<String> getHubString() {
        return mHomeRemoteDateSource.getHubString();
    }
}
