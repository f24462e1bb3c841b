/*
 * Pairs the report screen with its presenter. The view receives the reason list, exposes the typed
 * detail and can close itself. The presenter loads reasons for an option and posts either a report
 * or a complaint.
 */
package com.landaren.jike.ui.report;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.report.model.Reson;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.HashMap;
import java.util.List;

public interface ReportContract {

    interface View extends IBaseView<ReportContract.Presenter> {
        void putItems(@NonNull List<Reson> datas);

        String getResonDetail();

        void finishActivity();
    }

    interface Presenter extends IBasePresenter {
        void postReport(@NonNull HashMap<String, Object> params);

        /**
         * The result is delivered later through View.putItems rather than returned.
         */
        void getResons(@NonNull String option);

        void postComplaint(@NonNull HashMap<String, Object> params);

    }
}
