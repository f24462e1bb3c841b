/*
 * Shows the user's certificate list. subscribe fetches it from the business data source on a new
 * thread and hands the result to the view on the main thread. The add button navigates through
 * turnToCertList. unsubscribe clears the held subscription, so a late result is not delivered to
 * the view.
 */
package com.landaren.jike.presenter.business;

import android.content.Context;
import android.view.View;

import com.landaren.jike.domain.business.BusinessDataSource;
import com.landaren.jike.domain.business.BusinessRepository;
import com.landaren.jike.domain.business.model.Certificates;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.business.certificate.CertificateContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 *    证书列表业务处理类
 */
public class CertificatePresenter extends BasePresenter implements CertificateContract.Presenter {
    private BusinessDataSource mBusinessData;
    private CertificateContract.View mCertView;
    private CompositeSubscription mCompositeSubscription;
    public CertificatePresenter(Context context, View decorView, BusinessRepository businessRepository, CertificateContract.View view) {
        super(context, decorView);
        mBusinessData = businessRepository;
        mCertView = view;
        mCompositeSubscription = new CompositeSubscription();
        // Registers this presenter with the view so the view can forward clicks here.
        mCertView.setPresenter(this);
    }

    @Override
    public void subscribe() {
        getCertificatesList();
    }

    @Override
    public void unsubscribe() {
        mCompositeSubscription.clear();
    }

    @Override
    public void onBack() {
        mCertView.finishFragment();
    }

    /**
     * 获取证书列表
     */
    @Override
    public void getCertificatesList() {
        // Each call starts a new request; results replace the view's items without merging.
        Subscription subscription = mBusinessData.getCertificatesList()
                .subscribeOn(Schedulers.newThread())//线程控制
                .observeOn(AndroidSchedulers.mainThread())//线程控制
                .subscribe(new Subscriber<List<Certificates>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list keeps its current items and a snackbar shows the raw
                        // error message.
                        HttpErrorUtil.checkoutErrCode(mContext,e.getMessage());
                        Logger.e( e.getMessage() );
                        SnackbarUtil.getInstance().make(mDecorView,e.getMessage(),0);
                    }

                    @Override
                    public void onNext(List<Certificates> certificates) {
                        mCertView.putItems(certificates);
                    }
                });
        mCompositeSubscription.add( subscription );
    }

    @Override
    public void onClickAddCert() {
        // Only navigates. The list is reloaded when subscribe runs again.
        mCertView.turnToCertList();
    }
}
