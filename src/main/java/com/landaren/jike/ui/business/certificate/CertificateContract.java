/*
 * Defines the certificate screen's contract. The presenter loads the list and handles the add
 * button and back navigation. The view shows certificates, opens the type list or closes the
 * screen.
 */
package com.landaren.jike.ui.business.certificate;

import com.landaren.jike.domain.business.model.Certificates;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.List;

/**
 * 资质认证
 */
public interface CertificateContract {
    interface Presenter extends IBasePresenter {
        /**
         * 获得证书列表
         */
        void getCertificatesList();

        void onClickAddCert();

        void onBack();
    }

    interface View extends IBaseView<Presenter> {
        /**
         * 结束fragment
         */
        void finishFragment();

        void turnToCertList();

        void putItems(List<Certificates> certificates);
    }
}
