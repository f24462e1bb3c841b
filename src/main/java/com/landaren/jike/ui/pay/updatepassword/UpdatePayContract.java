/*
 * Declares the contract for changing the payment password. The view switches between entry steps
 * or closes. The presenter checks the old password, checks the first new entry, saves the password
 * and handles back.
 */
package com.landaren.jike.ui.pay.updatepassword;

import android.support.annotation.NonNull;

import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

/**
 * @Description 更新支付密码的契约类
 */

public interface UpdatePayContract {

    interface View extends IBaseView<Presenter>{

        /**
         * 输入密码, 原密码通过了
         */
        void startFirstInput();

        /**
         *重新输入密码
         */
        void startSecondInput();

        /**
         * 退出修改密码的View
         */
        void finishView();
    }

    interface Presenter extends IBasePresenter{

        void checkOldPassword(@NonNull String Password);

        void checkFirstInput(@NonNull String password);

        void setPassword(@NonNull String password);

        void onBack();
    }


}
