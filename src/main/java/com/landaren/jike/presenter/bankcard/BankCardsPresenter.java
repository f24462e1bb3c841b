/*
 * Loads the user's bank cards for the card list screen. subscribe starts the full card list right
 * away, while the withdraw list is fetched only when getBankCardsWithDraw is called. Both requests
 * run on a new thread, report on the main thread and are tracked in one composite subscription
 * that unsubscribe clears. Results go to separate view methods, and null lists are dropped.
 * Failures are passed to the HTTP error helper, logged and shown in a snackbar.
 */
package com.landaren.jike.presenter.bankcard;

import android.content.Context;
import android.view.View;

import com.landaren.jike.domain.bankcard.BankCardDataSource;
import com.landaren.jike.domain.bankcard.data.BankCard;
import com.landaren.jike.domain.bankcard.data.BankCardWithDraw;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.bankcard.bankcards.BankCardsContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class BankCardsPresenter extends BasePresenter implements BankCardsContract.Presenter {
    private BankCardDataSource mBankCardsData;
    private BankCardsContract.View mBankCardsView;
    /**
     * Collects both list requests so that one clear() cancels whichever are still running.
     */
    private CompositeSubscription mCompositeSubscription;

    /**
     * setPresenter is called last, after the data source, view and composite are all assigned.
     */
    public BankCardsPresenter(Context context, View decorView, BankCardDataSource bankCardsData, BankCardsContract.View bankCardsView) {
        super(context, decorView);
        mBankCardsData = bankCardsData;
        mBankCardsView = bankCardsView;
        mCompositeSubscription = new CompositeSubscription();
        mBankCardsView.setPresenter(this);
    }

    @Override
    public void subscribe() {
        // Each subscribe call issues a fresh request, so returning to the screen reloads the list.
        // Every such request stays in the composite until unsubscribe clears it.
        getBankCards();
    }

    @Override
    public void unsubscribe() {
        mCompositeSubscription.clear();
    }

    @Override
    public void getBankCards() {
        Subscription rxSubscription = mBankCardsData.getBankCardsWithFull()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<BankCard>>() {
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
                    public void onNext(List<BankCard> bankCards) {
                        // A null list is ignored, leaving the view as it was. An empty list is
                        // still passed on, so the view can show that there are no cards.
                        if (bankCards != null) {
                            mBankCardsView.putBankCards(bankCards);
                        }
                    }
                });
        mCompositeSubscription.add(rxSubscription);
    }

    @Override
    public void getBankCardsWithDraw() {
        // Requests the withdraw list by passing the literal "withdraw". The result goes to
        // putBankCardsWithDraw rather than putBankCards, so each list reaches its own view method.
        Subscription rxSubscription = mBankCardsData.getBankCardsWithDras("withdraw")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<BankCardWithDraw>>() {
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
                    public void onNext(List<BankCardWithDraw> bankCardWithDraws) {
                        if (bankCardWithDraws != null) {
                            mBankCardsView.putBankCardsWithDraw(bankCardWithDraws);
                        }
                    }
                });
        mCompositeSubscription.add(rxSubscription);
    }

    @Override
    public void onClickAddCard() {
        mBankCardsView.turnToAddCard();
    }
}
