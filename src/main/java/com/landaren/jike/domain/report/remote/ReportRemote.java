/*
 * Network source for report data, calling the Retrofit API and turning its envelope responses into
 * plain results. Each call checks the response code: zero means success, and any other value
 * becomes an error Observable carrying the message built by HttpErrorUtil. A successful reasons
 * fetch also records the server's update time in shared preferences, using the type as the key.
 */
package com.landaren.jike.domain.report.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.landaren.jike.JiKeApp;
import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.NoDataModel;
import com.landaren.jike.domain.report.ReportDataSource;
import com.landaren.jike.domain.report.model.Reson;
import com.landaren.jike.domain.report.model.ResonList;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class ReportRemote implements ReportDataSource {

    //single instance of ReportRemote.
    private static ReportRemote INSTANCE;

    private APIService mApi;

    private ReportRemote() {
        // The API proxy is taken once from the shared Retrofit helper and reused for every
        // request.
        mApi = RetrofitUtil.getInstance().getRequestApi();
    }

    public static ReportRemote getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ReportRemote();
        }
        return INSTANCE;
    }

    @Override
    public Observable<List<Reson>> getResons(@NonNull final String type, long uat) {
        return mApi.getResons(type, uat).flatMap(new Func1<BaseModel<ResonList>, Observable<List<Reson>>>() {

            @Override
            public Observable<List<Reson>> call(BaseModel<ResonList> listModel) {
                // A zero code with no data is treated as a failure, the same as a non-zero code.
                if (listModel.code == 0 && listModel.data != null) {
                    Context ca = JiKeApp.getInstance().getApplicationContext();
                    SharedPreferences preferences = ca.getSharedPreferences("config", Context.MODE_APPEND);
                    SharedPreferences.Editor editor = preferences.edit();
                    // apply writes asynchronously, so the stored time may not be on disk yet when
                    // the list is emitted. Example: type "x" with updatedAt 1500 stores 1500 under
                    // key "x" in the "config" file.
                    editor.putLong(type, listModel.data.updatedAt);
                    editor.apply();
                    return Observable.just(listModel.data.list);
                } else {
                    String errMsg = HttpErrorUtil.requestError(listModel.code, listModel.msg);
                    return Observable.error(new Throwable(errMsg));
                }
            }
        });
    }

    @Override
    public Observable<String> postReport(@NonNull HashMap<String, Object> params) {
        return mApi.postReport(params).flatMap(new Func1<NoDataModel, Observable<String>>() {
            @Override
            public Observable<String> call(NoDataModel noDataModel) {
                // Success maps to the fixed string "success"; the subscriber gets no server data
                // back.
                if (noDataModel.code == 0) {
                    return Observable.just("success");
                } else {
                    String errMsg = HttpErrorUtil.requestError(noDataModel.code, noDataModel.msg);
                    return Observable.error(new Throwable(errMsg));
                }
            }
        });
    }

    @Override
    public Observable<String> postComplaint(@NonNull HashMap<String, Object> params) {
        return mApi.postComplaint(params).flatMap(new Func1<NoDataModel, Observable<String>>() {
            @Override
            public Observable<String> call(NoDataModel noDataModel) {
                // Same code check as postReport, applied to the complaint response.
                if (noDataModel.code == 0) {
                    return Observable.just("success");
                } else {
                    String errMsg = HttpErrorUtil.requestError(noDataModel.code, noDataModel.msg);
                    return Observable.error(new Throwable(errMsg));
                }
            }
        });
    }

    @Override
    public void saveResons(List<Reson> resons, String type) {

    }
}
