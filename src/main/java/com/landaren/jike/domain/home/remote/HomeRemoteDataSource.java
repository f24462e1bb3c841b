/*
 * Home-screen data from the server, as a single instance created on first request and kept for the
 * life of the process.
 */
package com.landaren.jike.domain.home.remote;

import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.home.HomeDataSource;
import com.landaren.jike.domain.home.model.Hub;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.okhttp.RetrofitStringUtil;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import retrofit2.Call;

import rx.Observable;
import rx.functions.Func1;

/**
 * getHub unwraps the BaseModel envelope (code 0 is success, other codes become an error with the
 * HttpErrorUtil text); getHubString returns the raw JSON of the same endpoint, unexecuted.
 */
public class HomeRemoteDataSource implements HomeDataSource {
    private static HomeRemoteDataSource INSTANCE;
    private final APIService mApi;

    private HomeRemoteDataSource() {
        mApi = RetrofitUtil.getInstance().getRequestApi();
    }

    public static HomeRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HomeRemoteDataSource();
        }
        return INSTANCE;
    }

    @Override
    public Observable<Hub> getHub() {
        return mApi.getHub().flatMap(new Func1<BaseModel<Hub>, Observable<Hub>>() {
            @Override
            public Observable<Hub> call(BaseModel<Hub> hubModel) {
                // Only code 0 emits data; any other code ends the stream with an error whose
                // message HttpErrorUtil builds from that code and the server's msg, so subscribers
                // see failures in onError.
                if (hubModel.code == 0) {
                    return Observable.just(hubModel.data);
                }
                String errorMsg = HttpErrorUtil.requestError(hubModel.code, hubModel.msg);
                return Observable.error(new Throwable(errorMsg));
            }
        });
    }

    @Override
    public Call<String> getHubString() {
        // Uses the separate string-returning Retrofit instance, so the body is not parsed; the
        // caller must execute or enqueue the Call.
        return RetrofitStringUtil.getInstance().getRequestApi().getHub();
    }
}
