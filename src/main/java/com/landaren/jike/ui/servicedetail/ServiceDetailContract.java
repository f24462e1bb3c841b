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

/**
 * Contract for the service detail screen. The presenter loads data and handles user actions; the
 * view renders each part of the result.
 */
public interface ServiceDetailContract {
    interface Presenter extends IBasePresenter {
        /**
         * Loads the service identified by sid for the given user.
         */
        void httpGetServiceDetail(String sid, String userid, Long userTime);

        void getServicerCouponList(String providerId, String ccode);

        void postMyCoupon(String cc);

        void startProvider();

        void onClickCollect();

        void onDeleteCollect();

        void startShare();
    }

    interface View extends IBaseView<Presenter> {
        String getSid();

        void startProviderActivity(String userId);

        void onClickCollectSuccess();

        void onDeleteCollectSuccess();

        void setCallView(int type, String mobile, String backMobile, String secretKey);

        void setChatView(int type, String userId);

        void setCollectStatus(boolean isCollect);

        void setCouponList(List<Coupon> data);

        void setHotCount(@Nullable String hotCount);

        void setIntroduce(String introduce);

        void setOffers(List<ServiceDetail.Offer> offers);

        void setOrderView(ServiceDetail serviceDetail);

        void setProviderAvatar(@NonNull String photo);

        void setProviderName(@NonNull String realname);

        void setProvidercompany(@NonNull String company);

        /**
         * May be null, like hotCount.
         */
        void setSelectCount(@Nullable String selectCount);

        void setServiceArea(ServiceDetail.Avail avail);

        void setServiceDetail(ServiceDetail serviceDetail);

        void setServiceModeAndTime(List<Integer> mode, ServiceDetail.TimeBean time);

        void setServiceName(@NonNull String name);

        void setServicePay(int calculate, String credits, String amount, String mincalc, PriceRange priceRange);

        void setServiceType(List<Sku> skus);

        void setServiceWarning(String ventures);

        void setSubtitle(String subtitle);

        void setVerify(List<String> verifies);

        void setWebUrl(String url);

        void shwoCommentView(ServiceDetail serviceDetail);

        void showNoCommentView();

        void onLoadComplete();

        void showShare(@NonNull String title, @NonNull String content, @NonNull String url, @NonNull String imagePath, String id);

        void showShareTip(@NonNull String channel);

        void showTopPicture(String image);
    }
}
