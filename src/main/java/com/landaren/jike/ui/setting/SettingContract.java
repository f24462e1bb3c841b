/*
 * Defines the contract between the settings view and its presenter: the view opens the home and
 * about screens and shows a sign-out dialog, while the presenter handles sign-out, its
 * confirmation and about clicks.
 */
package com.landaren.jike.ui.setting;

import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

/**
 * @explain 设置主页面的View和Presenter区域
 */
public interface SettingContract {
    interface View extends IBaseView<Presenter> {
        /**
         * 打开主页
         */
        void startHomeActivity();

        /**
         * 打开关于界面
         */
        void startAboutActivity();

        /**
         * 创建退出当前账户的Dialog!
         */
        void createSigoutDialog();
    }

    interface Presenter extends IBasePresenter {
        /**
         * 退出当前账户
         */
        void sigout();

        /**
         * 点击关于
         */
        void aboutClick();

        /**
         * 确认退出当前账户
         */
        void sureSigout();
    }
}
