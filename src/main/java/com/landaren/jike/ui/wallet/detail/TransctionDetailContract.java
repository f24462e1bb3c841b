/*
 * Defines the two halves of the transaction detail screen. The View, implemented by
 * TransctionDetailActivity, receives preformatted strings and visibility switches. The Presenter
 * takes the transaction number and user taps and drives those View calls.
 */
package com.landaren.jike.ui.wallet.detail;

import android.support.annotation.NonNull;

import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

/**
 * 交易详情界面
 */

public interface TransctionDetailContract{
    /**
     * Only showPayway takes an explicit visibility flag. The fee, final amount, user and layout
     * calls make their parts visible just by being called, so skipping them leaves those parts as
     * the layout defines.
     */
    interface View extends IBaseView<Presenter>{
        void showAmount(@NonNull String amount);  //交易金额
        void showAvatar(@NonNull String avatar);  //交易人头像
        void showNickName(@NonNull String nickName);  //交易人昵称
        void showType(String type);   //交易类型
        void showState(String state);  //交易状态
        void showPayway(boolean isShow,@NonNull String mode);  //交易方式
        void showCreateTime(String createTime);   //交易创建时间
        void showNumber(@NonNull String number);  //交易编号
        void showHandlingFee(@NonNull String handlingFee); //手续费
        void showDiscountFee(@NonNull String discount);  //折扣
        void showFinishAmount(@NonNull String finishAmount);  //实际交易总金额
        void startPersonCenter(@NonNull String uid);   //打开交易对象的个人中心
        void showUser();   //显示交易对象所在的模块
        void showLayout();   //显示整个交易详情布局
        void finishActivity();  //关闭交易详情页
    }

    interface Presenter extends IBasePresenter{
        void clickUser();  //点击交易对象
        void onBack();  //退出交易详情界面
        void getTransaction(@NonNull String number);  //获取交易详情数据
    }
}
