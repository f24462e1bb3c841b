/*
 * Declares the report data contract: fetching reason lists by type, posting reports and
 * complaints, and storing reasons, with all but storage returned as RxJava Observables.
 */
package com.landaren.jike.domain.report;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.report.model.Reson;

import java.util.HashMap;
import java.util.List;

import rx.Observable;

public interface ReportDataSource {

    Observable<List<Reson>> getResons(@NonNull String type, long uat);

    Observable<String> postReport(@NonNull HashMap<String, Object> params);

    Observable<String> postComplaint(@NonNull HashMap<String, Object> params);

    void saveResons(List<Reson> resons, String type);

}
