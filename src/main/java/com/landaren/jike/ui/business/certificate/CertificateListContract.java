/*
 * Defines the certificate type list contract. The presenter loads types, filters them by search
 * text, clears or cancels the search and handles a chosen type. The view shows the types, edits
 * the search box and opens the create form.
 */
package com.landaren.jike.ui.business.certificate;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.report.model.Reson;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.List;

/**
 * behavior of certificate list
 */
public interface CertificateListContract {
    interface Presenter extends IBasePresenter {
        /**
         * 结束fragment
         */
        void onBack();

        /**
         * 搜索类型
         *
         * @param content
         */
        void searchCert(@NonNull String content);

        /**
         * 取消搜索或清除输入框
         */
        void clearInput();

        /**
         * get现在列表
         *
         * @param typeId
         */
        void getResons(@NonNull String typeId);

        /**
         * 点击列表项，去添加证书
         *
         * @param reson
         */
        void onClickItem(Reson reson);

        void cancelSerch();
    }

    interface View extends IBaseView<Presenter> {
        void finishFragment();

        void putItems(@NonNull List<Reson> resons);

        void clearEdit();

        void showSoft();

        /**
         * Called with the chosen type; the fragment forwards it to its host activity to open the
         * create form.
         */
        void turnToCreateCertificate(Reson reson);
    }
}
