/*
 * MVP contract that pairs AddBankCardActivity with its presenter: the activity sends user actions
 * through Presetner, and the presenter drives the screen through View.
 */
package com.landaren.jike.ui.bankcard.addbankcard;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.bankcard.data.CheckBankCard;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

public interface AddBankCardContract {

    interface Presetner extends IBasePresenter {

        void checkBankCard(@NonNull String bankCardNo);

        /**
         * The activity calls this only in the withdraw flow, so the flag it passes is true there.
         */
        void checkBankCardWithDraw(@NonNull String bankCardNo, boolean hasWithDraw);

        void clearBankCardNo();

        // 判断是否实名认证过
        void hasVerifiedUser();

        void onBack();

        //点击提示dialog的"继续添加"按钮
        void onClickPositiveButton();

    }

    /**
     * The callbacks the presenter uses to update the screen; AddBankCardActivity implements all of
     * them.
     */
    interface View extends IBaseView<Presetner> {

        //显示银行开户人
        void setBankCardOwner(boolean hasVerified, @NonNull String owner);

        //开始填写银行卡信息的Activity
        void startInputCardInfo(@NonNull String bcid, @NonNull String name, @NonNull String type, boolean hascheck);

        //显示添加银行卡界面的弹出窗口
        void showTipWindow(@NonNull String msg, @NonNull CheckBankCard checkBankCard);

        //银行卡的卡种不正确，清除输入
        void clearBankCardNo();

        //銀行卡卡種正確，關閉軟鍵盤
        void closeSoftInput();

        //完全绑定,关闭该Activity
        void finishActivity();

    }

}
