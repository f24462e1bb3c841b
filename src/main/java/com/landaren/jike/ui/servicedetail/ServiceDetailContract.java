/*
 * Pairs a presenter and a view for the service detail screen. The view supplies the service id
 * through getSid and receives each piece of loaded detail through setters. The presenter exposes
 * the loading, coupon, collect, provider and share actions.
 */
package com.landaren.jike.ui.servicedetail;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.landaren.jike.domain.coupon.model.Coupon;
import com.landaren.jike.domain.service.model.PriceRange;
import com.landaren.jike.domain.service.model.ServiceDetail;
import com.landaren.jike.domain.service.model.Sku;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.List;

public interface ServiceDetailContract {
    interface Presenter extends IBasePresenter {
        /**
         * Loads the service identified by sid; geo and time are sent only when geo is given.
         */
        void httpGetServiceDetail(String sid, String geo, Long time);

        void getServicerCouponList(String suid, String sid);

        void postMyCoupon(String icid);

        void startProvider();

        void onClickCollect();

        void onDeleteCollect();

        void startShare();
    }

    interface View extends IBaseView<Presenter> {
        /**
         * The only View method that returns a value; every other View method returns void and
         * pushes data or results into the screen.
         */
        String getSid();

        void startProviderActivity(String userId);

        void onClickCollectSuccess();

        void onDeleteCollectSuccess();

        void setCallView(int call, String phone, String uid, String sid);

        void setChatView(int chat, String uid);

        void setCollectStatus(boolean isCollect);

        void setCouponList(List<Coupon> data);

        /**
         * The hot and select counts may be null, so an implementation must handle a missing count.
         */
        void setHotCount(@Nullable String hotCount);

        void setIntroduce(String introduce);

        void setOffers(List<ServiceDetail.Offer> offers);

        void setOrderView(ServiceDetail serviceDetail);

        /**
         * Avatar, name and company are marked non-null, so implementations need no null handling
         * for these three.
         */
        void setProviderAvatar(@NonNull String photo);

        void setProviderName(@NonNull String realname);

        void setProvidercompany(@NonNull String company);

        void setSelectCount(@Nullable String selectCount);

        void setServiceArea(ServiceDetail.Avail avail);

        void setServiceDetail(ServiceDetail serviceDetail);

        void setServiceModeAndTime(List<Integer> mode, ServiceDetail.TimeBean time);

        void setServiceName(@NonNull String name);

        void setServicePay(int neg, String price, String unit, String oriPrice, PriceRange priceRange);

        void setServiceType(List<Sku> skus);

        void setServiceWarning(String warning);

        void setSubtitle(String subtitle);

        void setVerify(List<String> verifies);

        void setWebUrl(String url);

        void shwoCommentView(ServiceDetail serviceDetail);

        void showNoCommentView();

        void onLoadComplete();

        /**
         * Every share field except url is marked non-null, so url is the one value that may be
         * absent.
         */
        void showShare(@NonNull String name, @NonNull String detail, @NonNull String sid, @NonNull String uid, String url);

        void showShareTip(@NonNull String tip);

        void showTopPicture(String image);
    }
}
