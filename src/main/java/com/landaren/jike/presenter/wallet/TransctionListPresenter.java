/*
 * Drives a paged transaction list: getBusinessList loads the first page from offset 0 and
 * loadMoreBusiness fetches a later page from a caller-given skip, both through the pay repository.
 * Requests run on a new thread and deliver to the main thread, where the first page goes to
 * putItems and later pages to addItems. After each page the view's load-more flag is set from
 * whether the page was full. Item clicks open the detail screen by transaction id, and unsubscribe
 * cancels pending requests.
 */
package com.landaren.jike.presenter.wallet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.landaren.jike.domain.pay.PayRepository;
import com.landaren.jike.domain.pay.data.Transaction;
import com.landaren.jike.domain.pay.data.TransactionList;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.wallet.list.TransctionListContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class TransctionListPresenter extends BasePresenter implements TransctionListContract.Presenter {
    private PayRepository mPayData;
    private TransctionListContract.View mListView;
    /**
     * Collects every page request so unsubscribe can cancel them together.
     */
    private CompositeSubscription mCompositeSubscription;

    public TransctionListPresenter(Context context, View decorView, @NonNull PayRepository payData, @NonNull TransctionListContract.View transctionListView) {
        super(context, decorView);
        this.mPayData = payData;
        this.mListView = transctionListView;
        mCompositeSubscription = new CompositeSubscription();
        // The view receives this presenter during construction, so it must already accept
        // setPresenter.
        this.mListView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear cancels pending requests and keeps the composite reusable for the next load.
        mCompositeSubscription.clear();

    }


    @Override
    public void getBusinessList(final int limit, long uat) {
        // Always starts at offset 0; the uat value is passed to the repository unchanged.
        Subscription subscribe = mPayData.getTransactions(0, limit, uat)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TransactionList>() {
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
                    public void onNext(TransactionList transactionList) {
                        // A null response or null list leaves both the items and the load-more
                        // flag as they were.
                        if (transactionList != null && transactionList.list != null) {
                            mListView.putItems(transactionList.list);
                            // A full page means more may follow, e.g. with limit 20 a page of 20
                            // keeps load more on and a page of 12 turns it off.
                            if (transactionList.list.size() >= limit) {
                                mListView.isLoadMore(true);
                            } else {
                                mListView.isLoadMore(false);
                            }
                        }
                    }

                });
        mCompositeSubscription.add(subscribe);
    }

    @Override
    public void loadMoreBusiness(int skip, final int limit, long uat) {

        Subscription subscribe = mPayData.getTransactions(skip, limit, uat)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TransactionList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                        // Unlike the first-page load, a failed later page turns load more back on
                        // so the request can be tried again.
                        mListView.isLoadMore(true);
                    }

                    @Override
                    public void onNext(TransactionList trsList) {
                        if (trsList != null && trsList.list != null) {
                            // Later pages go to addItems while the first page goes to putItems.
                            mListView.addItems(trsList.list);
                            if (trsList.list.size() >= limit) {
                                mListView.isLoadMore(true);
                            } else {
                                mListView.isLoadMore(false);
                            }
                        }
                    }
                });
        mCompositeSubscription.add(subscribe);
    }

    @Override
    public void onItemClick(Transaction transaction) {
        if (transaction != null) {
            // A null transaction is ignored; otherwise its id is passed as the number the detail
            // screen loads.
            String txn_no = transaction.getId();
            mListView.startTransactionDetail(txn_no);
        }
    }
}
