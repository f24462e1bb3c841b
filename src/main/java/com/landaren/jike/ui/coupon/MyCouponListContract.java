/*
 * Pairs the coupon list screens with their presenter: the presenter exposes two load requests, and
 * the view receives current coupons, expired coupons, the expired count and a load-finished
 * signal.
 */
package com.landaren.jike.ui.coupon;

import com.landaren.jike.domain.coupon.model.Coupon;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.List;

public interface MyCouponListContract {
    interface View extends IBaseView<Presenter>{
        void putItem(List<Coupon> list);

        void putHistoryItem(List<Coupon> list);

        void setHistoryCouponCount(int count);

        void onLoadComplete();
    }
    interface  Presenter extends IBasePresenter{
        void getMyCouponList(String status, String sid,String suid);

        void getHistoryCouponList();
    }
}
