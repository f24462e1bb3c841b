/*
 * Defines the presenter and view roles of the withdrawal screen. The presenter takes user actions:
 * withdrawing part or all of the balance, choosing or binding a card, opening the payment password
 * flow and reading the wallet. It pushes results to the view through the setters and navigation
 * calls below.
 */
package com.landaren.jike.ui.bankcard.withdraw;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.landaren.jike.domain.bankcard.data.BankCardWithDraw;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.List;

public interface WithDrawContract {
    interface Presenter extends IBasePresenter {
        void openPaydManager();

        /**
         * 全部提现
         */
        void takeOutAllBlance();

        /**
         * 提现
         *
         * @param bankid   银行卡号
         * @param amount   提现金额
         * @param pass     支付密码
         */
        void paymentsWithDrawals(@NonNull String bankid, String amount, @NonNull String pass);

        /**
         * 添加或者替换绑定的提现卡
         */
        void addOrReplaceBankCard();

        /**
         * 得到提现的银行卡列表
         */
        void getBankCardsWithDraw();

        /**
         * 打开支付密码设置窗口
         *
         * @param amount 提现金额
         */
        void openWddWindow(@NonNull String amount);

        void getWallet();

        void onBack();

        void onClickPositiveButton();

        /**
         * Receives the results the hosting screen gets back from screens it started, so the
         * presenter can react to them.
         */
        void onActivityResult(int requestCode, int resultCode, Intent intent);

        void getWalletFromRemote();


    }

    /**
     * Setters take non-null strings, so the presenter must supply a value, even an empty one, for
     * each field it shows.
     */
    interface View extends IBaseView<Presenter> {

        void setBankName(@NonNull String bankName);

        void setBankType(@NonNull String bankType);

        void setBankno(@NonNull String bankno);

        void setAmount(@NonNull String amount);

        void setBankIcon(@NonNull String bankIcon);

        void setBankCardId(@NonNull String bankCardId);

        void setBlance(@NonNull String balance);

        void turnToPayManager();

        void showBankType();

        void startAddCard(boolean isShow);

        void hasBankCard(boolean hasCard);

        /**
         * Hands the view a non-null list of cards to show on a separate screen.
         */
        void turnToBankCardsWithDraw(@NonNull List<BankCardWithDraw> bankCardWithDraws);

        void turnToSetPassword();

        void finishActivity();

        /**
         * 显示输入密码界面
         */
        void showPassword();

        /**
         * 隐藏输入密码界面，输入有误时
         */
        void closePassword();

        /**
         * Takes a non-null count string from the presenter.
         */
        void create(@NonNull String wddCount);
    }
}
