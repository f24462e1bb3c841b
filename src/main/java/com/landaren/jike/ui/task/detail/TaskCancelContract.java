/*
 * Pairs the cancel-reason screen with its presenter: the presenter fetches reasons for a type
 * through getCancelResons, and the view receives them through putItems.
 */
package com.landaren.jike.ui.task.detail;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.report.model.Reson;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.List;

public interface TaskCancelContract {

    interface View extends IBaseView<Presenter> {

        void putItems(List<Reson> resons);
    }

    interface Presenter extends IBasePresenter {

        void getCancelResons(@NonNull String type);
    }
}
