/*
 * Contract between the transfer presenter and its screen: Presenter lists the actions the screen
 * forwards from user input and lifecycle, View lists the callbacks the presenter uses to open and
 * close the payment-way and password sheets, navigate and store the transfer id, and Dialog lists
 * display operations for a transfer dialog. TakeOutMoneyActivity implements View and builds a
 * TransferPresenter as its Presenter.
 */
package com.landaren.jike.ui.transfer;

import android.support.annotation.NonNull;

import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

public interface TransferContract {

    /**
     * Through IBasePresenter it has subscribe and unsubscribe, which the activity calls in
     * onResume and onPause.
     */
    interface Presenter extends IBasePresenter{

        //对话框一启动就从远程获取钱包
        void getWalletFromRemoteAtStart();

        //点击获取transfer的dialog
        void openTransferView(@NonNull String uid,@NonNull String amount, @NonNull String name);

        //点击transfer的dialog转换到输入密码的dialog
        void inputPasswordOrSet();

        //点击转账dialog的cancel,关闭dialog
        void closeTransferView();


        //设置密码之前，先查找是否设置过支付密码
        void openSetPassword();

        //输入完密码后向后台请求
        void postPaymentsForAccount(@NonNull String password);

        //支付宝或微信支付
        void otherPay(@NonNull String payWay);

        //获取支付结果
        void getTransferResult(@NonNull String chargeId);

        //点击后退按钮
        void onBack();


    }

    /**
     * IBaseView is parameterised with Presenter, which gives setPresenter its argument type.
     */
    interface View extends IBaseView<Presenter>{

        //显示转账的dialog
        void createTransferDialog(@NonNull String uid,@NonNull String amount, @NonNull String nickname,@NonNull String availableBalance);

        //隐藏转账的dialog,显示输入密码的dialog
        void closeWayAndOpenPassword(@NonNull String amount);

        //关闭密码的dialog
        void closePassword();

        //隐藏转账dialog页面
        void closeTransferDialog();

        //隐藏Transfer Dialog,转到设置支付密码的页面
        void closeWayAndOpenSet();

        //打开设置支付密码的页面
        void startSetPassword();

        //关闭转账页面
        void finishActivity();

        //清除标记
        void clearClickTag();

        //清除交易ID
        void clearTransferId();

        //没有查找到钱包记录
        void disFindBalance(@NonNull String error);

        //打开ping页面
        void turnToPingPage(@NonNull String detail);

        //存储交易ID
        void setTransferId(@NonNull String id);

    }



    interface Dialog{

        //显示出收款人的昵称
        void showNickName(@NonNull String nickName);

        //关闭Dialog
        void finishDailog();

        //显示输入的转账金额
        void showAmount(@NonNull String amount);


    }
}
