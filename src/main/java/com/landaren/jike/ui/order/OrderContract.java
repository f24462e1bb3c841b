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

/**
 * Contract for placing and paying for an order. The presenter loads coupons and addresses, submits
 * the order and drives payment.
 */
public interface OrderContract {

    interface View extends IBaseView<Presenter> {

        void onSubmit();

        void showProgress();

        void hideProgress();

        void showPayDialog(@NonNull String chargeId, @NonNull String channel);

        void isRefresh();

        void setMyCouponList(List<Coupon> myCouponList);

        void setAddress(Address address, int page);

        void setChargeId(String chargeId);

        void openDetailOrder(Order order);

        void showVerifyPop(int time);

        void onVerifySuccess();

        void showGoDialog();
    }

    interface Presenter extends IBasePresenter {

        void getMyCouponList(@NonNull String userId, @NonNull String status);

        void getAddressList(@NonNull String userId);

        void getAddress(String id);

        /**
         * All order fields travel in one call, so the argument order must match every caller
         * exactly.
         */
        void onSubmit(String rid, String sId, int cbid, float cmoney, float shresult, String activationCode, int payType,
                      String cardId, long beginningTime, String phone, List<HashMap<String, Object>> contactInfo, int type, ArrayList<String> list);

        /**
         * Payment is posted by order id here, but paid by serial id below.
         */
        void postPaymentOrder(@NonNull String orderID, @NonNull String channel);

        void paymentOrderByPing(@NonNull String serialId);

        void getDetailOrder(@NonNull String serialId);

        void sendSmsCode(String phone, String type);

        void verify(String phone, String code);
    }
}
