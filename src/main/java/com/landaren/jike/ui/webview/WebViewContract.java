/*
 * Defines the calls between the web view screen and its presenter. The presenter fetches
 * order-detail scripts, places payment orders with a transaction password, pays through a ping++
 * channel, and tops up or transfers account funds. The view shows an order dialog, stores the
 * resulting charge id and reports the payment outcome.
 */
package com.landaren.jike.ui.webview;

import android.support.annotation.NonNull;

import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

/**
 * WebView 模块 契约
 */

public interface WebViewContract {

    interface Presenter extends IBasePresenter {
        void getOrderDetailJS(@NonNull String orderId, boolean isConfirmOrder);

        /**
         * 通知后台下单
         */
        void postPaymentOrder(@NonNull String mode, @NonNull String transactionPwd, @NonNull String oid);

        /**
         *ping++支付
         */
        void paymentOrderByPing(@NonNull String channel, @NonNull String oid);

        void otherPayForAccount(@NonNull String channel, @NonNull String uid, @NonNull String amount);

        void postPaymentsForAccount(@NonNull String transactionPwd, @NonNull String to, @NonNull String amount);
    }

    interface View extends IBaseView<WebViewContract.Presenter> {
        void showOrderDialog(String oid, String amount);

        void setChargeId(String chargeId);

        /**
         * Reports the outcome of a payment with a success flag and a message to show.
         */
        void payResult(boolean isSucceed, String message);
    }
}
