/*
 * Defines the registration presenter/view contract: the presenter handles avatar selection,
 * cropping results, gender choice, submission and saving state. The view shows results, starts the
 * picker and crop screens, and turns an album result intent into a path. The
 * saveInstanceState/saveState and restoreHeadBitmap/getHeadBitmap pairs let the chosen avatar,
 * gender and nickname survive recreation.
 */
package com.landaren.jike.ui.register;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

public interface RegisterContract {

    interface Presenter extends IBasePresenter {

        void initData();

        void selectPicture();

        void restoreHeadBitmap(@NonNull Bitmap bitmap);
        Bitmap getHeadBitmap();

        void submitUserInfo(@NonNull String name, int gender);

        void selectGender(int gender);

        void setActivityResult(int requestCode, int resultCode, Intent data);

        void saveInstanceState(@NonNull Bundle bundle);
    }

    interface View extends IBaseView<Presenter> {

        void setData();

        void registerSuccess(@NonNull String startActivityName);

        void setRegisterEnable(boolean enable);

        void startCrop(String path);

        void showPictureResource();

        void setPicture(@NonNull Bitmap bitmap);

        void saveAvatar();

        void setGender(int gender);

        String getStartActivity();

        void finishActivity();

        void saveState(@NonNull Bundle bundle);

        void restoreState(@NonNull Bundle bundle);

        /**
         * Returns a file path string resolved from the result intent, not a Bitmap.
         */
        String getBitmapFromAlbum(@NonNull Intent data);

    }
}
