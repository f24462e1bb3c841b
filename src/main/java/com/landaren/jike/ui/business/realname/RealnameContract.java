/*
 * Declares the screen's view–presenter pair: View lists the display actions the presenter calls,
 * such as switching layout, filling fields, showing status, images and progress, and closing the
 * page, while Presenter lists what the activity passes on: the entry status, photo taps, activity
 * results and the two kinds of submission.
 */
package com.landaren.jike.ui.business.realname;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

/**
 * 类描述：用户身份证审核约定契约
 */
public interface RealnameContract {
    interface View extends IBaseView<Presenter> {
        // 第一种样式
        void showFirstStyle();

        // 第二种样式
        void showSecondStyle();

        // 显示名字
        void setName(@NonNull String realName);

        // 显示身份证号码
        void setIdCard(@NonNull String idCard);

        // 显示基础身份认证提示
        void showBaseAuthTip();

        // 显示没有身份证照片的提示
        void showNeverAuthTip();

        // 显示认证状态
        void showAuthStatu(int statu);

        // 拍照或者选照片
        void startPhoto();

        // 设置身份证正面图片
        void setFrontImage(@NonNull Bitmap bitmap);

        // 设置身份证反面图片
        void setReverseImage(@NonNull Bitmap bitmap);

        // 显示进度条
        void showProgress();

        // 关闭进度条
        void dismissProgress();

        // 结束当前页面
        void  finishFragment();
    }

    /**
     * RealnameActivity calls selectStyle once with the launch status, then on submit calls either
     * upLoadImage or postUserIdCard depending on that status.
     */
    interface Presenter extends IBasePresenter {
        // 根据不同的状态显示不同的样式
        void selectStyle(int statu);

        // 点击身份证正面
        void onClickFront();

        // 响应点击身份证反面
        void onClickReverse();

        // 实名认证
        void authenticationUser();

        // 返回
        void onBack();

        // 上传照片
        void upLoadImage();

        // 获取结果
        void onActivityResult(int requestCode, int resultCode, Intent data);

        // 上传姓名以及身份证
        void postUserIdCard(@NonNull String name, @NonNull String idCard);
    }
}
