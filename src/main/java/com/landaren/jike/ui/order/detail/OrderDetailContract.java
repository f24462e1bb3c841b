/*
 * Defines the order detail screen as a view and presenter pair. The view shows the detail with its
 * item and configuration, and a state chosen by calling one of its setOrderStatus methods. It
 * keeps a set of menu entries it can add or clear, opens chat, complaint and cancel screens, and
 * shows payment. The presenter handles menu clicks and pays either with a password or through
 * paymentOrderByPing.
 */
package com.landaren.jike.ui.order.detail;

import android.support.annotation.NonNull;
import android.view.MenuItem;

import com.landaren.jike.domain.order.detail.model.OrderDetail;
import com.landaren.jike.domain.service.model.Cc;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.List;

/**
 * 订单详情
 */

public interface OrderDetailContract {

    interface View extends IBaseView<Presenter> {

        void showProgress();

        void hideProgress();

        void patchOrderDetail();

        void setOrderDetailView(OrderDetail orderDetail);

        void showGoDialog();

        void setChargeId(String chargeId);

        void setOrderStatusPosted();

        void setOrderStatusAccepted();

        void setOrderStatusUnpayed();

        void setOrderStatusDodingU();

        void setOrderStatusDodingS();

        void setOrderStatusConfirmingU();

        void setOrderStatusConfirme();

        void setOrderStatusCreated();

        void setOrderStatusClosed();

        /**
         * The only state setter that carries text, passed as content.
         */
        void setOrderStatusCancelU(String content);

        void setOrderStatusCancelS();

        void setOrderStatusDoneS();

        void setOrderStatusDoneU();

        void setUserComment();

        void setSkuAndCC(String skuInfo, List<Cc> configs);

        void startOfficialChat();

        /**
         * Every complaint argument is marked non-null, including typeId and reportId.
         */
        void turnToComplain(@NonNull String options, @NonNull String type, @NonNull String typeId, @NonNull String reportId);

        void turnToOrderCancel(@NonNull String type, @NonNull String action);

        void addComplainMenu();

        void addHelpMenu();

        void addReportMenu();

        void addRefuseMenu();

        void addCancelMenu();

        /**
         * Removes the entries the add methods put in, so the menu can be rebuilt from scratch.
         */
        void clearMenu();
    }

    interface Presenter extends IBasePresenter {

        void onMenuClick(MenuItem menuItem);

        void postPaymentOrder(@NonNull String mode, @NonNull String password);

        void paymentOrderByPing(@NonNull String mode);
    }
}
