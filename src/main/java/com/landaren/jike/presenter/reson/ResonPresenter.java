/*
 * Presenter for the report screen: it loads the list of Reson items for a given key and sends
 * report or complaint maps through a ReportDataSource, then pushes the results back to a
 * ReportContract.View. Each request runs on a new thread and delivers its results on the Android
 * main thread. Every request is added to one CompositeSubscription, so unsubscribe() cancels all
 * pending requests at once. The three requests share one error path: HttpErrorUtil, the log and a
 * snackbar on the decor view.
 */
package com.landaren.jike.presenter.reson;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.landaren.jike.AppConfig;
import com.landaren.jike.domain.report.ReportDataSource;
import com.landaren.jike.domain.report.ReportRepository;
import com.landaren.jike.domain.report.model.Reson;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.report.ReportContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ResonPresenter extends BasePresenter implements ReportContract.Presenter {

    /**
     * Holds every in-flight request. clear() in unsubscribe() empties it but leaves it open, so
     * later calls can still add to it.
     */
    private CompositeSubscription mCompositeSubscription;
    private ReportDataSource mReportData;
    private ReportContract.View mReportView;

    public ResonPresenter(@NonNull Context context, @NonNull View decorView,
                          @NonNull ReportRepository reportRepository, @NonNull ReportContract.View reportView) {
        super(context, decorView);
        mReportData = reportRepository;
        mReportView = reportView;


        mCompositeSubscription = new CompositeSubscription();

        // Registers with the view only after all fields are set, so a view that calls back
        // straight away finds the repository and subscription holder ready.
        mReportView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        // clear() rather than unsubscribe() on the composite: pending work is cancelled, but later
        // getResons or post calls can still add to it.
        mCompositeSubscription.clear();
    }

    @Override
    public void getResons(@NonNull String which) {

        // Looks up the value kept in AppConfig for this key and passes it to the repository along
        // with the key.
        long uat = AppConfig.getInstance().getResonUat(which);

        // The request runs off the main thread, while the subscriber callbacks run on the main
        // thread so they can touch the view and the snackbar.
        Subscription subscription = mReportData.getResons(which, uat)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Reson>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error message goes to HttpErrorUtil with the context from
                        // BasePresenter, is logged, and is shown in a snackbar on the decor view.
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(List<Reson> resons) {
                        // Each emitted list goes straight to the view; the presenter keeps no
                        // copy.
                        mReportView.putItems(resons);
                    }
                });

        // Tracked so that an unsubscribe() before completion cancels the request and stops its
        // callbacks.
        mCompositeSubscription.add(subscription);
    }


    @Override
    public void postReport(@NonNull HashMap<String, Object> modelMap) {

        Subscription subscription = mReportData.postReport(modelMap)
                .subscribeOn(Schedulers.newThread())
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

                    // A success emission closes the screen, and the returned string is ignored.
                    @Override
                    public void onNext(String s) {
                        //success and finish this activity
                        mReportView.finishActivity();
                    }
                });

        mCompositeSubscription.add(subscription);
    }

    @Override
    public void postComplaint(@NonNull HashMap<String, Object> modelMap) {
        // Same flow as postReport; only the repository call differs.
        Subscription subscription = mReportData.postComplaint(modelMap)
                .subscribeOn(Schedulers.newThread())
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
                        //success and finish this activity
                        mReportView.finishActivity();
                    }
                });

        mCompositeSubscription.add(subscription);
    }
}
