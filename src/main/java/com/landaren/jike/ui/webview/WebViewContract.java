package com.landaren.jike.ui.webview;

import android.support.annotation.NonNull;

import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

/**
 * WebView 模块 契约
 */

public interface WebViewContract {

    /**
     * Presenter side of the web view screen. Order ids and amounts are passed as strings and must
     * not be null.
     */
    interface Presenter extends IBasePresenter {
        void getOrderDetailJS(@NonNull String orderId, boolean isAccount);

        /**
         * 通知后台下单
         */
        void postPaymentOrder(@NonNull String orderId, @NonNull String es, @NonNull String amount);

        /**
         *ping++支付
         */
        void paymentOrderByPing(@NonNull String orderId, @NonNull String channel);

        void otherPayForAccount(@NonNull String orderId, @NonNull String es, @NonNull String amount);

        void postPaymentsForAccount(@NonNull String orderId, @NonNull String es, @NonNull String amount);
    }

    /**
     * Screen callbacks. Unlike the presenter methods, these arguments carry no non-null mark.
     */
    interface View extends IBaseView<WebViewContract.Presenter> {
        void showOrderDialog(String es, String amount);

        void setChargeId(String chargeId);

        void payResult(boolean isSucceed, String message);
    }
}
