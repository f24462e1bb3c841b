/*
 * Defines the contract between a person screen and its presenter: the presenter adds a back-press
 * callback to IBasePresenter, and the view receives annotated non-null profile values (info,
 * conver, avatar, name, company with title, region) to display and can close its activity.
 */
package com.landaren.jike.ui.person;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.account.user.Region;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

public interface PersonContract {
    interface View extends IBaseView<Presenter> {



        void showInfo(@NonNull String info);

        void showConver(@NonNull String conver);

        void showAvatar(@NonNull String avatar);

        void showName(@NonNull String name);

        void showCompany(@NonNull String company,@NonNull String title);

        void showAddress(@NonNull Region region);

        void finishActivity();

    }

    interface Presenter extends IBasePresenter {

        void onBackPressed();

    }
}
