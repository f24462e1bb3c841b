/*
 * Combines the network and database report sources behind one singleton. Reason lists are fetched
 * remotely, written through to storage, then re-read from the database, so callers receive the
 * stored rows rather than the raw response. Reports and complaints go straight to the network.
 */
package com.landaren.jike.domain.report;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.report.local.ReportLocal;
import com.landaren.jike.domain.report.model.Reson;
import com.landaren.jike.domain.report.remote.ReportRemote;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class ReportRepository implements ReportDataSource {

    private static ReportRepository INSTANCE;

    private ReportRemote mRemote;
    private ReportLocal mLocal;

    private ReportRepository(ReportRemote remote, ReportLocal local) {
        mRemote = remote;
        mLocal = local;
    }

    /**
     * Built on the first call from the remote and local singletons; later calls return the same
     * instance.
     */
    public static ReportRepository getInstance() {
        if (INSTANCE == null) {
            ReportRemote mRemote = ReportRemote.getInstance();
            ReportLocal mLocal = ReportLocal.getInstance();
            INSTANCE = new ReportRepository(mRemote, mLocal);
        }
        return INSTANCE;
    }

    @Override
    public Observable<List<Reson>> getResons(@NonNull final String type, final long uat) {
        // A remote error skips this step and reaches the subscriber directly. If the server sends
        // an empty list, nothing is written, so the rows already stored for the type are emitted;
        // if none exist, the stream completes with no item.
        return mRemote.getResons(type, uat).flatMap(new Func1<List<Reson>, Observable<List<Reson>>>() {
            @Override
            public Observable<List<Reson>> call(List<Reson> resons) {
                saveResons(resons, type);
                return mLocal.getResons(type, uat);
            }
        });
    }

    @Override
    public Observable<String> postReport(@NonNull HashMap<String, Object> params) {
        return mRemote.postReport(params);
    }

    @Override
    public Observable<String> postComplaint(@NonNull HashMap<String, Object> params) {
        return mRemote.postComplaint(params);
    }

    @Override
    public void saveResons(List<Reson> resons, String type) {
        mRemote.saveResons(resons, type);
        mLocal.saveResons(resons, type);
    }
}
