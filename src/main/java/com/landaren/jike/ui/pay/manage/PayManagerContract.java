/*
 * Defines the payment-settings view and presenter: the presenter pushes one label to the view and,
 * on a password click, opens the set or update screen.
 */
package com.landaren.jike.ui.pay.manage;

import android.support.annotation.NonNull;

import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

public interface PayManagerContract {
    interface View extends IBaseView<Presenter> {
        void showChangeOrSetPassword(@NonNull String passwordTip);
        void startUpdatePassword();
        void startSetPassword();
    }

    interface Presenter extends IBasePresenter {
        void onClickPassword();
        void getPasset();
    }
}
