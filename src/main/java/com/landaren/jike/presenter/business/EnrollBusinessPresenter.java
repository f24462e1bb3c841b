/*
 * Backs the business-enrollment screen. enrollBusiness sends one request through the
 * BusinessDataSource on a new thread; on the main thread it then calls the view's turnBusiness on
 * success or shows the error message. onBack only closes the fragment. unsubscribe cancels any
 * request still pending in the presenter's CompositeSubscription, so no callback reaches a view
 * that has gone away.
 */
package com.landaren.jike.presenter.business;

import android.content.Context;
import android.view.View;

import com.landaren.jike.domain.business.BusinessDataSource;
import com.landaren.jike.domain.business.BusinessRepository;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.business.enroll.EnrollBusinessContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EnrollBusinessPresenter extends BasePresenter implements EnrollBusinessContract.Presenter {

    private BusinessDataSource mDataSource;
    private EnrollBusinessContract.View mEnrollView;
    private CompositeSubscription mCompositeSubscription;

    public EnrollBusinessPresenter(Context context, View decorView, BusinessRepository dataSource, EnrollBusinessContract.View view) {
        super(context, decorView);
        this.mDataSource = dataSource;
        this.mEnrollView = view;
        this.mCompositeSubscription = new CompositeSubscription();
        mEnrollView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        // clear, not unsubscribe, is used, so later calls can still add requests to the composite.
        mCompositeSubscription.clear();
    }

    @Override
    public void onBack() {
        mEnrollView.finishFragment();
    }

    @Override
    public void enrollBusiness() {
        // Any emitted value counts as success, and its string is ignored.
        Subscription subscription = mDataSource.enrollBusiness()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error message goes to HttpErrorUtil, the log and a snackbar, and the
                        // fragment stays open.
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(String s) {
                        mEnrollView.turnBusiness();
                    }
                });
        mCompositeSubscription.add(subscription);
    }
}
