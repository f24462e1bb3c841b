package com.landaren.jike.domain.app;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.app.model.Config;

import rx.Observable;

/**
 * Source of the app Config. It is fetched by uat and stored through saveDataSource.
 */
public interface ConfigDataSource {

    Observable<Config> getAppConfig(long uat);

    void saveDataSource(@NonNull Config config);

}
