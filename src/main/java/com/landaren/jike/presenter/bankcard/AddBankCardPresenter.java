/*
 * Drives the add-bank-card screen. Each request goes to the data source on a new thread, delivers
 * its result on the Android main thread, and is kept in a composite subscription so that
 * unsubscribe can cancel pending work. hasVerifiedUser records in mHasCheck whether the owner
 * passed real-name verification, and both card checks pass that flag on when they open the
 * card-info step. checkBankCardWithDraw may instead store the returned card and show a tip window,
 * after which onClickPositiveButton continues with that stored card. Failed requests close the
 * keyboard, pass the message to the HTTP error helper, log it and show it in a snackbar.
 */
package com.landaren.jike.presenter.bankcard;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.bankcard.BankCardDataSource;
import com.landaren.jike.domain.bankcard.data.CheckBankCard;
import com.landaren.jike.domain.bankcard.data.Verified;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.bankcard.addbankcard.AddBankCardContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AddBankCardPresenter extends BasePresenter implements AddBankCardContract.Presetner {

    private BankCardDataSource mBackCardData;
    private AddBankCardContract.View mAddBankCardView;
    /**
     * Holds every in-flight request. unsubscribe clears it rather than replacing it, so the
     * presenter can still issue requests afterwards.
     */
    private CompositeSubscription mCompositeSubscription;

    /**
     * 是否通过實名認證
     */
    private boolean mHasCheck;

    /**
     * TODO:將數據暫時存在這裡
     */
    private CheckBankCard mCheckBankCard;

    /**
     * The presenter registers itself with the view only after all fields are assigned, so the view
     * gets a fully built presenter.
     */
    public AddBankCardPresenter(Context context, View decorView, BankCardDataSource bankCardData, AddBankCardContract.View addBankCardView) {
        super(context, decorView);
        mBackCardData = bankCardData;
        mAddBankCardView = addBankCardView;
        mCompositeSubscription = new CompositeSubscription();
        mAddBankCardView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear() unsubscribes pending requests so their callbacks stop reaching the view, while
        // the composite stays usable for later calls.
        mCompositeSubscription.clear();
    }

    @Override
    public void onBack() {
        mAddBankCardView.finishActivity();
    }

    @Override
    public void hasVerifiedUser() {
        // Sets mHasCheck from the result. Until this request succeeds the flag stays false, and
        // that false value is what the card checks pass to startInputCardInfo.
        Subscription rxSubscription = mBackCardData.hasVerifiedUser()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Verified>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mAddBankCardView.closeSoftInput();
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(Verified verified) {
                        // Only 1 and 0 are handled. For 1 the view gets the real name, and for 0
                        // it gets null. Any other value leaves both the view and mHasCheck as they
                        // were.
                        if (verified.verified == 1) {
                            mAddBankCardView.setBankCardOwner(true, verified.realname);
                            mHasCheck = true;
                        } else if (verified.verified == 0) {
                            mAddBankCardView.setBankCardOwner(false, null);
                            mHasCheck = false;
                        }
                    }
                });
        mCompositeSubscription.add(rxSubscription);
    }

    @Override
    public void checkBankCardWithDraw(@NonNull String cardno, boolean wdcheck) {
        // Either opens the card-info step directly, or, for response codes 81 and 82, keeps the
        // card for onClickPositiveButton and shows the response message instead.
        Subscription rxSubscription = mBackCardData.checkBankCardWithDraw(cardno, wdcheck)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseModel<CheckBankCard>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mAddBankCardView.closeSoftInput();
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(BaseModel<CheckBankCard> bankCardBaseModel) {
                        // Every code except 81 and 82 counts as a pass. The card-info step opens
                        // with the card id, bank name, type label and verification flag, and this
                        // screen closes.
                        if (bankCardBaseModel.code != 81 && bankCardBaseModel.code != 82) {
                            CheckBankCard checkBankCard = bankCardBaseModel.data;
                            String type = getCardType(checkBankCard);
                            mAddBankCardView.startInputCardInfo(checkBankCard.bcid, checkBankCard.bankname, type, mHasCheck);
                            mAddBankCardView.finishActivity();
                        } else {
                            // The card is kept here so that a positive click in the tip window can
                            // continue with it without sending a new request.
                            mCheckBankCard = bankCardBaseModel.data;
                            mAddBankCardView.showTipWindow(bankCardBaseModel.msg, bankCardBaseModel.data);
                        }
                    }
                });
        mCompositeSubscription.add(rxSubscription);
    }

    @Override
    public void checkBankCard(@NonNull String cardno) {
        // Follows the same success path as the withdraw check, but there is no response code to
        // inspect, so every emitted card opens the card-info step.
        Subscription rxSubscription = mBackCardData.checkBankCard(cardno)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CheckBankCard>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mAddBankCardView.closeSoftInput();
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(CheckBankCard checkBankCard) {
                        String type = getCardType(checkBankCard);
                        mAddBankCardView.startInputCardInfo(checkBankCard.bcid, checkBankCard.bankname, type, mHasCheck);
                        mAddBankCardView.finishActivity();
                    }
                });
        mCompositeSubscription.add(rxSubscription);
    }

    @Override
    public void clearBankCardNo() {
        mAddBankCardView.clearBankCardNo();
    }

    /**
     * 開始綁定銀行卡
     */
    @Override
    public void onClickPositiveButton() {
        // Relies on checkBankCardWithDraw having stored a card through its 81/82 branch first.
        // Unlike the direct paths, this one leaves the current screen open.
        String type = getCardType(mCheckBankCard);
        mAddBankCardView.startInputCardInfo(mCheckBankCard.bcid, mCheckBankCard.bankname, type, mHasCheck);
    }

    /**
     * Maps the card's type code to a display label. "dc" gives the savings-card label, "cc" gives
     * the credit-card label, and any other code gives null, which callers pass to
     * startInputCardInfo unchanged.
     */
    @Nullable
    public String getCardType(CheckBankCard checkBankCard) {
        String type = null;
        switch (checkBankCard.type) {
            case "dc":
                type = "储蓄卡";
                break;
            case "cc":
                type = "信用卡";
                break;
            default:
                break;
        }
        return type;
    }
}
