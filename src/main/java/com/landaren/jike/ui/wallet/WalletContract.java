/*
 * Pairs the wallet screen's View and Presenter. WalletActivity implements View and forwards taps
 * to Presenter, which fills the view through the show methods and opens other screens through the
 * turnTo methods.
 */
package com.landaren.jike.ui.wallet;

import android.support.annotation.NonNull;

import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

/**
 *钱包界面
 */

public interface WalletContract{
    /**
     * Counts and money arrive as strings, so formatting happens on the presenter side; the
     * activity only adds the 30-day wording around the transaction count.
     */
    interface View extends IBaseView<Presenter>{
        void showMoney(@NonNull String money);  //用户现有余额
        void showBusinessCount(@NonNull String count);  //一段时间内的交易笔数
        void showBankCount(@NonNull String count);  //所绑定银行卡张数
        void showCpnCount(@NonNull String count);   //现有可用优惠券张数
        void turnToTransferDetial();  //打开交易列表界面
        void turnToPayShieldPager();  //打开支付安全协议
        void turnToTakeOutPager();   //打开提现界面
        void turnToSetPassword();  //打开设置支付密码界面
        void turnToBankcards();  //打开银行卡页面
        void turnToCoupon();  //打开优惠券页面
        void finishActivity();   //关闭当前activity
    }

    /**
     * subscribe and unsubscribe, which WalletActivity calls in onResume and onPause, come from
     * IBasePresenter.
     */
    interface Presenter extends IBasePresenter{
        void onBack();   //退出当前activity
        void onClickTransferDetial();  //点击交易明细
        void onClickPayShield();   //打开支付安全协议
        void onClickTakeOut();   //打开提现界面
        void onClickBankcard();   //打开银行卡页面
        void onClickCoupon();  //打开优惠券页面
        void getRemoteWallet();  //获取远程用户钱包信息
        void getLocalWallet();   //获取本地用户钱包信息
    }
}
