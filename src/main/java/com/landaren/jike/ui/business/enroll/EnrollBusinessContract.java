/*
 * Declares the enrollment screen's view callbacks and the presenter actions that the screen can
 * trigger.
 */
package com.landaren.jike.ui.business.enroll;

import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

public interface EnrollBusinessContract {
    interface View extends IBaseView<Presenter> {
        void finishFragment();
        void turnBusiness();
    }

    interface Presenter extends IBasePresenter {
        void onBack();
        void enrollBusiness();
    }
}
