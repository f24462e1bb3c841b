/*
 * Declares the presenter and view pair for the screen that creates or edits a service. The
 * presenter takes form input, photo actions, area choices and activity results. The view exposes
 * setters that the presenter can call to fill fields, show or hide progress, and list photos and
 * sub-services. The view's type parameter ties it to this Presenter, so each side is typed against
 * the other. Only the calls are declared here; the order in which they happen is set by the
 * implementing classes.
 */
package com.landaren.jike.ui.business.serve;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.landaren.jike.domain.business.model.ServiceTime;
import com.landaren.jike.domain.service.model.ServiceDetail;
import com.landaren.jike.domain.service.model.Sku;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Groups the two interfaces as nested members, so implementers refer to them as
 * CreateServiceContract.Presenter and CreateServiceContract.View.
 */
public interface CreateServiceContract {

    /**
     * Extends IBasePresenter, so implementers also carry whatever methods that base declares, in
     * addition to the calls below.
     */
    interface Presenter extends IBasePresenter {

        /**
         * 发布或者编辑服务
         */
        void postService(@NonNull String name,
                         @NonNull String details,
                         @NonNull String intro, String price,
                         @NonNull String unit,
                         @NonNull ServiceTime time,
                         int area,
                         @NonNull List<Integer> mode,
                         List<Sku> skus,
                         String ccode);

        //保存之前所编辑的内容
        void patchService(@NonNull String sid, @NonNull HashMap<String, Object> params);
        /**
         * Takes the same three arguments as an Android activity result callback, so the hosting
         * screen can pass its result straight through, for example after a photo or area picker
         * returns data.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * 获取已上架服务信息
         * @param sid
         */
        void getService(@NonNull String sid);

        /**
         * 删除已上架服务
         * @param sid
         */
        void deleteService(@NonNull String sid);

        /**
         * 上传图片
         */
        void upLoadPhoto(@NonNull String sid);

        /**
         * 添加和编辑图片
         */
        void addPhoto(boolean isEdit, int num);

        /**
         * 显示服务地区
         */
        void showArea(int idChecked);

        /**
         * 初始化地图
         */
        void initMap();

        /**
         * 删除图片
         */
        void onDeletePhoto(String path);

        /**
         * 删除子服务
         */
        void deleteServiceSku(@NonNull String sid, @NonNull String skuId);
    }



    /**
     * Bound to this contract's Presenter through the IBaseView type parameter.
     */
    interface View extends IBaseView<Presenter> {


        /**
         * 设置服务标题
         */
        void setName(@NonNull String name);

        /**
         * 设置服务副标题
         */
        void setSubtitle(@NonNull String subtitle);

        /**
         * 设置服务简介
         */
        void setDetail(@NonNull String detail);

        /**
         * 设置单位
         */
        void setUtil(@NonNull String util);

        /**
         * 设置价格
         */
        void setPrice(@NonNull String price);

        /**
         * 设置图片集
         */
        void setImages(@NonNull ArrayList<String> items);

        /**
         * 添加新图片到VIEW
         */
        void addItems(@NonNull  List<String> items);

        /**
         * 显示进度条
         */
        void showProgress();

        /**
         * 设置显示时间
         */
        void setServiceTime(String startTime, String endTime);

        /**
         * 恢复列表加载
         */
        void loadComplete();

        /**
         * 关闭进度条
         */
        void dismissProgress();

        /**
         * 设置服务方式
         */
        void setServiceWay(int way);

        /**
         * 设置服务区域
         */
        void setServiceArea(int area);

        /**
         * 设置服务区域显示
         */
        void setServiceCity(String city);

        /**
         * 设置城市和省份
         * @param province
         * @param city
         */
        void setCityAndPorvice(String province, String city, String ccode);

        /**
         * 展示地址选择框
         */
        void showArea();

        /**
         * 保存服务成功后，结束上级VIEW
         */
        void finishActivity();

        /**
         * Receives image URLs as a list, while remotePhoto below takes a single URL string.
         */
        void putItems(@NonNull List<String> remoteUrl);
        /**
         * Lets the presenter ask whether the screen is editing an existing service rather than
         * publishing a new one; the view holds and reports this flag.
         */
        boolean isEdit();

        /**
         * 设置远程图片
         * @param remoteUrl
         */
        void remotePhoto(String remoteUrl);

        /**
         * 开始添加图片，将url路径传递给服务端
         */
        void startPhoto(@NonNull ArrayList<String> paths, int count);

        /**
         * 设置服务详情
         * @param serviceDetail
         */
        void setServiceDetail(ServiceDetail serviceDetail);

        /**
         * Returns an index the presenter can read when a photo is being edited; addPhoto takes the
         * matching isEdit flag.
         */
        int getEditPhotoIndex();

        /**
         * remove标题的返回
         */
        void disTitleBack();
        /**
         * 添加标题的返回
         */
        void enTitleBack();

        /**
         * 设置服务类型
         */
        void setServiceType(List<Sku> skus);

        /**
         * 删除完成后通知View更新数据
         */
        void deleteServiceSku(String id);
    }

}
