/*
 * Declares the contract between the set-password presenter and its two views. The activity view
 * moves between steps. The SMS-check view shows the destination number, the avatar, code errors
 * and the resend countdown. The presenter checks the first entry, saves the password, sends,
 * resends and checks the SMS code, fetches the account and handles back.
 */
package com.landaren.jike.ui.pay.setpassword;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

/**
 * @Description 设置支付密码的契约类
 */

public interface SetPasswordContract {

    interface SetPasswordView extends IBaseView<Presenter>{
        /**
         * 输入密码
         */
        void startFirstInput();

        /**
         *重新输入密码
         */
        void startSecondInput();

        /**
         * 开始手机短信验证
         */
        void startSmsVerif();

        /**
         * 退出设置密码的View
         */
        void finishView();
    }

    interface CheckSmsCodeView extends IBaseView<Presenter>{

        /**
         * 用于更新电话号码
         */
        void showIsSendSms(@NonNull String destPhone);

        /**
         * 显示头像
         */
        void showAvatar(@NonNull String imgSrc);

        /**
         * 短信码错误
         */
        void smsCodeError();

        /**
         * 开始重新倒计时
         */
        void reStartCountDown();

        /**
         * 倒计时开始start
         */
        void startCountDownN();

        /**
         * 倒计时stop
         */
        void stopCountDown();
    }

    interface Presenter extends IBasePresenter{

        void checkFirstInput(@NonNull String password);

        void setPassword(@NonNull String password);

        void checkSmsCode(@NonNull String smsCode);

        void sendSmsCode();

        void resendSmsCode();

        /**
         * SetPasswordFragment calls this and ignores the returned Profile.
         */
        Profile getMyAccount();

        void onBack();
    }


}
