/*
 * Stores reason lists in the LitePal database, partitioned by a type column. Saving replaces every
 * row of one type, and reading returns those rows as a single-item Observable.
 */
package com.landaren.jike.domain.report.local;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.report.ReportDataSource;
import com.landaren.jike.domain.report.model.Reson;

import java.util.HashMap;
import java.util.List;

import org.litepal.crud.DataSupport;

import rx.Observable;

public class ReportLocal implements ReportDataSource {

    private static ReportLocal INSTANCE;

    private ReportLocal() {
    }

    public static ReportLocal getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ReportLocal();
        }
        return INSTANCE;
    }

    @Override
    public Observable<List<Reson>> getResons(@NonNull String type, long uat) {
        // The query runs when the method is called, not on subscription, and uat plays no part. An
        // empty result becomes an Observable that completes without emitting.
        List<Reson> list = DataSupport.where("type=?", type).find(Reson.class);
        if (list != null && list.size() > 0) {
            return Observable.just(list);
        }
        return Observable.empty();
    }

    @Override
    public Observable<String> postReport(@NonNull HashMap<String, Object> params) {
        return null;
    }

    @Override
    public Observable<String> postComplaint(@NonNull HashMap<String, Object> params) {
        return null;
    }

    @Override
    public void saveResons(List<Reson> resons, String type) {
        // A null or empty list leaves the stored rows untouched. Each reason is stamped with the
        // type before saving so that the next query by type finds it.
        if (resons != null && resons.size() > 0) {
            DataSupport.deleteAll(Reson.class, "type=?", type);
            for (Reson reson : resons) {
                reson.setType(type);
                reson.save();
            }
        }
    }
}
