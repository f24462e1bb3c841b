/*
 * Declares the pair of interfaces that split the task-release screen into a View and a Presenter.
 * The View shows and collects input (explanation, price panel, time picker, address, location) and
 * exposes the map location client. The Presenter receives user actions, handles activity results
 * such as the returned explanation or address, and sends the task. Address here is the task-model
 * Address, not the address-model one the hosting activity reads from its Intent.
 */
package com.landaren.jike.ui.task.release;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.amap.api.location.AMapLocationClient;
import com.landaren.jike.domain.task.model.Address;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

public interface TaskReleaseContract {
    /**
     * Implemented by the fragment; each method is a UI action the presenter can trigger.
     */
    interface View extends IBaseView<Presenter> {

        /**
         * 设置说明内容
         */
        void setExplainView(@NonNull String explainView);

        /**
         * 进入填写说明界面
         */
        void startTaskExplainActivity();

        /**
         * 弹出价格布局
         */
        void setPriceViewVisibility(boolean isShow);

        /**
         * 弹出选择时间窗口
         */
        void initTimePopUpWindow();

        /**
         * 设置地址
         */
        void setAddress(@NonNull Address address,@NonNull Double[] location);
        /**
         * 弹出地址列表
         */
        void startAddressList();

        /**
         * 发送任务
         */
        void sendTask();

        /**
         * 任务发布成功
         */
        void releaseTaskSuccess();

        /**
         * 开启登录
         */
        void startLogin();
        /**
         * 设置定位
         */
        void setLocation(@NonNull String location);

        /**
         * 获取地图客户端
         */
        AMapLocationClient getAmapClient();
    }

    /**
     * Driven by the View's user events and by activity results forwarded through activityRelease.
     */
    interface Presenter extends IBasePresenter {
        /**
         * 显示费用
         */
        void showPrice(boolean isShow);

        /**
         * 写说明
         */
        void writeExplain();

        /**
         * 选择时间
         */
        void selectTime();

        /**
         *  选择地址
         */
        void selectAddress();

        /**
         * 发布
         */
        void sendTask();

        /**
         *  活动结果
         */
        void activityRelease(int requestCode, int resultCode, @NonNull Intent data);
        /**
         * releaseTask below takes the price as text, the deadline as a long and the coordinates as
         * a Double array, the same array form setAddress receives.
         */
        void initaMap();

        /**
         * 发布任务
         */
        void releaseTask(@NonNull String desc, String price, long deadline, int lt, Address address, Double[] geo,String remarks,boolean neg);

    }
}
