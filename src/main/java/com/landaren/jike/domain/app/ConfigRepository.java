/*
 * Puts a remote and a local Config source behind one ConfigDataSource. getAppConfig reads from the
 * remote source and, for each Config it emits, stores it through both sources' saveDataSource
 * before passing it on. The local source is only written here, never read, and one instance is
 * held statically.
 */
package com.landaren.jike.domain.app;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.app.local.ConfigLocalDataSource;
import com.landaren.jike.domain.app.model.Config;
import com.landaren.jike.domain.app.remote.ConfigRemoteDataSource;

import rx.Observable;
import rx.functions.Action1;

public class ConfigRepository implements ConfigDataSource {

    private static ConfigRepository INSTANCE = null;

    private final ConfigRemoteDataSource mRemoteDataSource;
    private final ConfigLocalDataSource mLocalDataSource;

    // Prevent direct instantiation.
    private ConfigRepository(@NonNull ConfigRemoteDataSource tasksRemoteDataSource,
                             @NonNull ConfigLocalDataSource tasksLocalDataSource) {
        mRemoteDataSource = tasksRemoteDataSource;
        mLocalDataSource = tasksLocalDataSource;
    }


    /**
     * Returns the single instance of this class, creating it if necessary.
     *
     * @param tasksRemoteDataSource the backend data source
     * @param ConfigDataSource  the device storage data source
     * @return the {@link ConfigRepository} instance
     */
    public static ConfigRepository getInstance(@NonNull ConfigRemoteDataSource tasksRemoteDataSource,
                                               @NonNull ConfigLocalDataSource ConfigDataSource) {
        // Only the first call's arguments are used; later calls return the existing instance and
        // ignore the sources passed in.
        if (INSTANCE == null) {
            INSTANCE = new ConfigRepository(tasksRemoteDataSource, ConfigDataSource);
        }
        return INSTANCE;
    }


    @Override
    public Observable<Config> getAppConfig(long uat) {

        return mRemoteDataSource
                .getAppConfig(uat)
                .doOnNext(new Action1<Config>() {
                    @Override
                    public void call(Config config) {
                        mRemoteDataSource.saveDataSource(config);
                        mLocalDataSource.saveDataSource(config);
                    }
                });
    }

    @Override
    public void saveDataSource(@NonNull Config config) {
    }
}
