/*
 * Declares the profile-page contract: the presenter loads the person and handles share and edit
 * taps, while the view shows the join time, starts sharing or editing and toggles the edit button.
 */
package com.landaren.jike.ui.person.mycenter;

import android.support.annotation.NonNull;

import com.landaren.jike.ui.person.PersonContract;

public interface MyCenterContract {

    interface Presenter extends PersonContract.Presenter {

        void getPerson();

        void shareperson();

        void editPerson();

    }

    interface View extends PersonContract.View {

        void showAddTime(@NonNull String time);

        void startShare();

        void startEditPerson();

        void editPersonEnable(boolean isEnable);
    }
}
