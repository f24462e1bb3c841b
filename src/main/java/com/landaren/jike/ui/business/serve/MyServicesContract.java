/*
 * Declares the presenter and view pair for the service list screen, which MyServiceFragment
 * implements as the view. The presenter handles publish and item clicks and loads service details.
 * The view receives the up and down service lists and tags, toggles an empty state, opens the edit
 * screen, and exposes a click flag and the user id to the presenter.
 */
package com.landaren.jike.ui.business.serve;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.service.model.ServiceDetail;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.List;

public interface MyServicesContract {
    interface Presenter extends IBasePresenter {

        /**
         * 打开发布View
         */
        void onClickPublishService();

        /**
         * 打开服务编辑页面
         */
        void onClickServiceItem(@NonNull ServiceDetail serviceDetail);

        /**
         * 获取服务信息
         */
        void getServiceDetails();
    }

    interface View extends IBaseView<Presenter> {
        /**
         * 显示已上架服务
         */
        void putUpItems(@NonNull List<ServiceDetail> upItems);

        /**
         * 显示下架的服务
         * @param downItems
         */
        void putDownItems(@NonNull List<ServiceDetail> downItems);

        /**
         * 设置标签
         * @param tags
         */
        void putTags(@NonNull List<String> tags);

        /**
         *
         * 打开编辑服务
         */
        void turnToEditService(@NonNull ServiceDetail serviceDetail, boolean isEdit);

        /**
         * 控制空显示
         * @param isShow
         */
        void showEmpty(boolean isShow);

        /**
         * 点击服务后，才可以进行下一次点击
         * @return
         */
        boolean isClickService();

        /**
         * Counterpart of isClickService, letting the presenter set the flag once it has handled a
         * click.
         */
        void setClickService(boolean clickService);

        /**
         * Gives the presenter the current user's id; MyServiceFragment reads it from UserManager.
         */
        String getUid();

    }
}
