/*
 * Submits the entered card details for checking. checkBankCardAndIdCard first requires non-empty
 * "bcid" and "mobile" entries in the params map. It then shows a dialog and sends the whole map to
 * the data source on a new thread, handling the reply on the main thread. Success closes the
 * screen, while a rejected form or a failed request re-enables the add button so the user can
 * retry. The request is held in a composite subscription that unsubscribe clears.
 */
package com.landaren.jike.presenter.bankcard;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.landaren.jike.domain.bankcard.BankCardDataSource;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.bankcard.addbankcard.InputCardInfoContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class InputCardInfoPresenter extends BasePresenter implements InputCardInfoContract.Presenter{
    private BankCardDataSource mBackCardData;
    private InputCardInfoContract.View mInputCardInfoView;
    /**
     * Tracks the submit request so that unsubscribe can stop its callbacks from reaching the view.
     */
    private CompositeSubscription mCompositeSubscription;

    public InputCardInfoPresenter(Context context, View decorView, BankCardDataSource bankDate, InputCardInfoContract.View iCIView) {
        super(context, decorView);
        mBackCardData = bankDate;
        mInputCardInfoView = iCIView;
        mCompositeSubscription = new CompositeSubscription();
        mInputCardInfoView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mCompositeSubscription.clear();
    }

    @Override
    public void onBack() {
        mInputCardInfoView.finishActivity();
    }

    @Override
    public void checkBankCardAndIdCard(@NonNull HashMap<String, Object> params) {
        // Both values are cast to String, so a value of another type here throws
        // ClassCastException. The map is sent unchanged, so any other keys reach the data source
        // too.
        String bcid = (String) params.get("bcid");
        String mobile = (String) params.get("mobile");
        // Each failed check re-enables the add button and shows a message, then returns before the
        // dialog or any request starts. For example, an empty "bcid" stops here even if the mobile
        // number is present.
        if (bcid == null || "".equals(bcid)) {
            mInputCardInfoView.enableAddButton();
            SnackbarUtil.getInstance().make(mDecorView, "卡号为空", 0);
            return;
        }
        if (mobile == null || "".equals(mobile)) {
            mInputCardInfoView.enableAddButton();
            SnackbarUtil.getInstance().make(mDecorView, "请输入预留手机号", 0);
            return;
        }
        // The dialog is shown only once both fields pass, so a rejected form never opens it.
        mInputCardInfoView.showDialog();
        Subscription rxSubscription = mBackCardData.checkBankCardAndIdCard(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Re-enables the button first so that the user can resubmit after the
                        // error is reported.
                        mInputCardInfoView.enableAddButton();
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(String s) {
                        // The returned string is not read; any emitted value counts as success and
                        // closes the screen.
                        mInputCardInfoView.finishActivity();
                    }
                });
        mCompositeSubscription.add(rxSubscription);
    }
}
