/*
 * Defines the contract between the certificate screen and its presenter: the calls the presenter
 * makes to update the view, and the user actions the view passes to the presenter.
 */
package com.landaren.jike.ui.business.certificate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.HashMap;

public interface CreateCertificateContract {
    interface View extends IBaseView<Presenter> {
        void startPhoto();
        void setPhoto(Bitmap bitmap);
        void finishActivity();
        void showProgress();
        void dismissProgress();
        void disTitleBack();
        void enTitleBack();
        void disBottomBack();
        void enBottomBack();
        void setResonCode(int code);
        void setResonText(String text);
        void setNo(@NonNull String no);
        /**
         * Takes an image location, not a bitmap; the fragment turns it into a sized URI.
         */
        void setImage(@NonNull String path);
        String getType();
        String getTypeId();
    }

    interface Presenter extends IBasePresenter {
        void onClickPhoto();
        void createCertificates(@NonNull HashMap<String, Object> params);
        /**
         * The id is the certificate's type id; params carry the same keys as for creation.
         */
        void editCertificates(String id, @NonNull HashMap<String, Object> params);
        void getCertificate(@NonNull String id);
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
