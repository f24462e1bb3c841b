/*
 * Drives a payment widget by running repository requests on a new thread and delivering the
 * results on the Android main thread, where the PayWidget is updated. The wallet request caches
 * the formatted balance. The password step later uses that balance for a local check before asking
 * whether a payment password exists. All subscriptions go into one CompositeSubscription, so
 * unSubscript cancels any request still in flight.
 */
package com.landaren.jike.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.landaren.jike.domain.pay.PayRepository;
import com.landaren.jike.domain.pay.data.Wallet;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PayPresenter extends BasePresenter {

    private PayRepository mPayData;
    private CompositeSubscription mCompositeSubscription;
    private PayWidget mPayWidget;
    /**
     * Balance text from get2PointNumber; it stays null until the wallet request delivers, and
     * while null the local balance check is skipped.
     */
    private String mBalance;

    public PayPresenter(Context context, View decorView,PayRepository data, PayWidget payWidget) {
        super(context,decorView);
        mPayData = data;
        mPayWidget = payWidget;
        mCompositeSubscription = new CompositeSubscription();
    }

    public void subscript() {

    }

    /**
     * clear() unsubscribes everything added so far and leaves the composite usable for later
     * requests.
     */
    public void unSubscript() {
        mCompositeSubscription.clear();
    }

    public void getWalletFromRemoteAtStart() {
        Subscription subscribe = mPayData.getWalletFromRemote().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Wallet>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Each request's errors are passed to HttpErrorUtil, logged, then shown in
                        // a snackbar on the decor view.
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(Wallet wallet) {
                        if (wallet != null){
                            mBalance = MathUtil.get2PointNumber(wallet.getBalance());
                            mPayWidget.setBalance(mBalance);
                        }

                    }

                });
        mCompositeSubscription.add(subscribe);
    }

    /**
     * The check runs only when a balance is cached. For example, amount "50" against balance
     * "30.00" fails: a snackbar is shown, the transfer dialog closes and no request is made. Equal
     * amounts pass. Both values go through MathUtil.calculateAmount before they are compared.
     */
    public void inputPasswordOrSet(final String amount) {
        if (mBalance != null){
            double tranferAmount = MathUtil.calculateAmount(amount);
            double balance = MathUtil.calculateAmount(mBalance);
            if (tranferAmount > balance){
                SnackbarUtil.getInstance().make(mDecorView,"余额不足",0);
                mPayWidget.closeTransferDialog();
                return;
            }
        }
        // The server reports whether a payment password exists: "0" opens the set-password step
        // and "1" opens password entry with the same amount. Any other value leaves the widget
        // unchanged.
        Subscription subscribe = mPayData.getPassset().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(String s) {
                        if (s.equals("0")){//设置密码
                            mPayWidget.closeWayAndOpenSet();
                        }else if (s.equals("1")){//输入密码
                            mPayWidget.closeWayAndOpenPassword(amount);
                        }
                    }

                });
        mCompositeSubscription.add(subscribe);
    }

    /**
     * Clears the transfer id and closes the transfer dialog before sending the request, so the
     * dialog is gone whatever the outcome. On success the widget's otherPaySuccess runs.
     */
    public void getTransferResult(@NonNull String id) {
        mPayWidget.clearTransferId();
        mPayWidget.closeTransferDialog();
        Subscription subscribe = mPayData.getTransferResult(id).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.i("Task 支付失败");
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        // The widget's getmIsClosedToOrderDetail flag decides whether a failure
                        // goes to the widget's own handler or to a snackbar.
                        if (mPayWidget.getmIsClosedToOrderDetail()){
                            mPayWidget.otherPayFail(e.getMessage());
                        }else {
                            SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                        }
                    }

                    @Override
                    public void onNext(String s) {
                        Logger.i("Task 支付成功");
                        mPayWidget.otherPaySuccess();
                    }

                });
        mCompositeSubscription.add(subscribe);

    }

}
