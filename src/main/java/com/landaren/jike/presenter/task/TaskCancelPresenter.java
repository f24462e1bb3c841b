/*
 * Fetches the cancel reasons for a given type from the report data source and hands them to a
 * TaskCancelContract.View, with a locally built "other reason" entry appended. The request runs on
 * a new thread and delivers on the main thread. It is kept in a CompositeSubscription that
 * unsubscribe clears, and subscribe does nothing.
 */
package com.landaren.jike.presenter.task;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.landaren.jike.AppConfig;
import com.landaren.jike.domain.report.ReportDataSource;
import com.landaren.jike.domain.report.ReportRepository;
import com.landaren.jike.domain.report.model.Reson;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.task.detail.TaskCancelContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class TaskCancelPresenter extends BasePresenter implements TaskCancelContract.Presenter{
    private CompositeSubscription mCompositeSubscription;
    private TaskCancelContract.View mTaskCancelView;
    private ReportDataSource mReportData;
    public TaskCancelPresenter(Context context, View decorView, ReportRepository reportData, TaskCancelContract.View taskCancelView) {
        super(context, decorView);
        mReportData=reportData;
        mTaskCancelView=taskCancelView;
        mCompositeSubscription=new CompositeSubscription();
        // The presenter registers itself with the view during construction.
        mTaskCancelView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        // clear drops any pending reason request but keeps the composite reusable for the next
        // getCancelResons call.
        mCompositeSubscription.clear();
    }

    @Override
    public void getCancelResons(@NonNull String type) {
        // The value AppConfig keeps for this type is passed along with the type to getResons.
        long uat = AppConfig.getInstance().getResonUat(type);
        Subscription subscription=mReportData.getResons(type,uat)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Reson>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the view gets no items, and the message goes to the
                        // error-code helper, the log and a snackbar.
                        HttpErrorUtil.checkoutErrCode(mContext,e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView,e.getMessage(),0);
                    }

                    @Override
                    public void onNext(List<Reson> reson) {
                        // This entry, with code -1, is added after the fetched reasons, so every
                        // list passed to putItems ends with it and holds at least one item.
                        Reson otherReson=new Reson();
                        otherReson.setText("其他原因");otherReson.setCode(-1);
                        reson.add(otherReson);
                        mTaskCancelView.putItems(reson);
                    }
                });
        mCompositeSubscription.add(subscription);

    }
}
