/*
 * Backs the pay management screen. On subscribe it fetches a flag string telling whether a payment
 * password is set, labels the password entry as set for "0" or change for "1", and stores the flag
 * in mPassset. A click routes to the set or update flow from that flag and then clears it, so a
 * click before the fetch returns, or a second click, does nothing until getPasset runs again.
 */
package com.landaren.jike.presenter.pay;

import android.content.Context;
import android.view.View;

import com.landaren.jike.domain.pay.PayRepository;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.pay.manage.PayManagerContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * desc : 支付管理业务逻辑处理
 */
public class PayManagerPresenter extends BasePresenter implements PayManagerContract.Presenter {

    /**
     * Holds the last flag from getPasset. It is null before the fetch arrives and after each
     * handled click.
     */
    private String mPassset = null;
    private PayRepository mPayData;
    private CompositeSubscription mCompositeSubscription;
    private PayManagerContract.View mPayView;

    public PayManagerPresenter(Context context, View decorView, PayRepository PayData, PayManagerContract.View paychngView) {
        super(context, decorView);

        mPayData = PayData;
        mPayView = paychngView;
        mCompositeSubscription = new CompositeSubscription();
        mPayView.setPresenter(this);
    }

    @Override
    public void subscribe() {
        getPasset();
    }

    @Override
    public void unsubscribe() {
        mCompositeSubscription.clear();
    }

    @Override
    public void getPasset() {
        Subscription subscription = mPayData.getPassset()
                .subscribeOn(Schedulers.newThread())    // 新线程加载数据
                .observeOn(AndroidSchedulers.mainThread())  // 主线程显示数据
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
                    public void onNext(String result) {
                        mPassset = result;
                        // A value other than "0" or "1" changes no label but is still stored.
                        if (result.equals("0")) {
                            mPayView.showChangeOrSetPassword("设置支付密码");
                        } else if (result.equals("1")) {
                            mPayView.showChangeOrSetPassword("更改支付密码");
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void onClickPassword() {

        if (mPassset != null) {
            if (mPassset.equals("0")) {
                mPayView.startSetPassword();
            } else if (mPassset.equals("1")) {
                mPayView.startUpdatePassword();
            }

            // Cleared for any non-null flag, unknown values included, so one fetch serves exactly
            // one click.
            mPassset = null;
        }


    }
}
