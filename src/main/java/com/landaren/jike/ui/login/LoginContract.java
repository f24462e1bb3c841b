package com.landaren.jike.ui.login;

import android.support.annotation.NonNull;

import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

/**
 * Contract for SMS-code login between fragment and presenter.
 */
public interface LoginContract {

    /**
     * Send, resend and request are separate calls. The send button and countdown text trigger the
     * first two, and startCountDown triggers requestSmsCode.
     */
    interface Presenter extends IBasePresenter {

        /**
         * 取消登录
         */
        void cancelLogin();

        /**
         * 请求短信
         * @param mobile 电话号码
         */
        void sendSmsCode(@NonNull String mobile);
        /**
         * 重新请求短信
         * @param mobile 电话号码
         */
        void reSendSmsCode(@NonNull String mobile);

        /**
         * 登入操作
         * @param mobile 电话号码
         * @param smsCode 验证码
         * @param userType 用户类型
         */
        void login(@NonNull String mobile, @NonNull String smsCode, @NonNull int userType);

        /**
         * 点击用户协议
         */
        void userAgreementClick();
        /**
         * 点击隐私条款
         */
        void privacyPolicyClick();

        /**
         * 检测token
         */
        void checkToken();

        /**
         * 请求是否有短信
         * @param mobile
         */
        void requestSmsCode(@NonNull String mobile);
    }

    /**
     * The view owns the countdown state. The presenter reads and sets it through
     * getCountDownEnd/setCountDownEnd.
     */
    interface View extends IBaseView<Presenter> {
        /**
         * 显示短信输入框
         */
        void visibilitySmsView();

        /**
         * 开始注册
         * @param startActivity 从哪里注册
         */
        void startRegister(@NonNull String startActivity);
        /**
         * 获取起始Activity
         */
        String getStartActivity();

        /**
         * 登入成功
         * @param indexActivity 登入成功跳转地址
         */
        void loginSuccess(@NonNull String indexActivity);

        /**
         * 设置是否可以登入
         * @param isEnabled 是否可以
         */
        void setLoginEnable(boolean isEnabled);
        /**
         * 设置倒计时是否结束
         * @param isEnd 是否结束
         */
        void setCountDownEnd(boolean isEnd);

        /**
         * 获取倒计时是否结束
         */
        boolean getCountDownEnd();

        /**
         * 关闭当前Activity
         */
        void finishActivity();

        /**
         * 开始倒计时
         * @param mobile
         */
        void startCountDown(String mobile);

        /**
         * 开始用户协议
         */
        void startUserAgreement();
        /**
         * 开始隐私政策
         */
        void startPrivacyPolicy();
    }
}
