/*
 * Defines the order-placing screen as a view and presenter pair. The presenter loads coupons and
 * addresses, submits the order, pays it either with a password or through paymentOrderByPing,
 * fetches order detail and runs phone verification by SMS code. The view shows progress, the pay
 * dialog, coupons, the address, the charge id and the verification prompt.
 */
package com.landaren.jike.ui.order;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.coupon.model.Coupon;
import com.landaren.jike.domain.order.model.Order;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface OrderContract {

    interface View extends IBaseView<Presenter> {

        void onSubmit();

        void showProgress();

        void hideProgress();

        void showPayDialog(@NonNull String amount, @NonNull String nickName);

        void isRefresh();

        void setMyCouponList(List<Coupon> myCouponList);

        void setAddress(Address address, int addressState);

        void setChargeId(String chargeId);

        void openDetailOrder(Order order);

        void showVerifyPop(int isNew);

        void onVerifySuccess();

        void showGoDialog();
    }

    interface Presenter extends IBasePresenter {

        void getMyCouponList(@NonNull String suid, @NonNull String sid);

        void getAddressList(@NonNull String sid);

        void getAddress(String sid);

        /**
         * Takes every order field as a separate argument, including the coupon list as maps and
         * the discount list as strings, so callers must pass them in exactly this order.
         */
        void onSubmit(String aid, String sid, int price, float amount, float amountFinal, String nickname, int lt,
                      String remarks, long time, String skuId, List<HashMap<String, Object>> ccList, int count, ArrayList<String> discount);

        void postPaymentOrder(@NonNull String payment, @NonNull String password);

        void paymentOrderByPing(@NonNull String payment);

        void getDetailOrder(@NonNull String serialId);

        void sendSmsCode(String phone, String type);

        void verify(String phone, String code);
    }
}
