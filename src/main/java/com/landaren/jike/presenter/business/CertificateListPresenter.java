/*
 * Backs the certificate reason picker. getResons loads the reasons for a type, appends an extra
 * "其他" entry and keeps the full list, which searchCert filters locally and cancelSerch restores.
 * subscribe loads nothing, so the view must call getResons before search has anything to match;
 * until then mResons is empty. The request is held in the composite subscription that unsubscribe
 * clears.
 */
package com.landaren.jike.presenter.business;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.landaren.jike.AppConfig;
import com.landaren.jike.domain.report.ReportDataSource;
import com.landaren.jike.domain.report.ReportRepository;
import com.landaren.jike.domain.report.model.Reson;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.business.certificate.CertificateListContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 *    证书列表业务处理类
 */
public class CertificateListPresenter extends BasePresenter implements CertificateListContract.Presenter{
    private ReportDataSource mReportData;
    private CertificateListContract.View mCertListView;
    private CompositeSubscription mCompositeSubscription;
    /**
     * Starts empty and later holds the full loaded list, including the appended "其他" entry. Search
     * and cancel both read it.
     */
    private List<Reson> mResons;
    public CertificateListPresenter(Context context, View decorView, ReportRepository reportRepository, CertificateListContract.View view) {
        super(context, decorView);
        mReportData = reportRepository;
        mCertListView = view;
        mCompositeSubscription = new CompositeSubscription();
        mResons = new ArrayList<>();
        mCertListView.setPresenter(this);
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
        mCertListView.finishFragment();
    }

    /**
     * 获取证书理由列表
     * @param type
     */
    @Override
    public void getResons(@NonNull String type) {
        // The per-type uat value kept in AppConfig is sent to the report data source together with
        // the type.
        long uat = AppConfig.getInstance().getResonUat(type);
        Subscription subscription = mReportData.getResons(type,uat)
                .subscribeOn(Schedulers.newThread())//线程控制
                .observeOn(AndroidSchedulers.mainThread())//线程控制
                .subscribe(new Subscriber<List<Reson>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure mResons keeps its previous list and only a snackbar and a log
                        // entry appear.
                        HttpErrorUtil.checkoutErrCode(mContext,e.getMessage());
                        Logger.e( e.getMessage() );
                        SnackbarUtil.getInstance().make(mDecorView,e.getMessage(),0);
                    }

                    @Override
                    public void onNext(List<Reson> resons) {
                        // The entry with code -1 is appended to the received list itself, so the
                        // list must accept additions. Because of this, "其他" also appears in search
                        // results and in mResons.
                        Reson otherReson = new Reson();
                        otherReson.setText("其他");otherReson.setCode(-1);
                        resons.add(otherReson);
                        // The full list is stored before display so search and cancel can work
                        // from it.
                        mResons = resons;
                        mCertListView.putItems(resons);
                    }
                });
        mCompositeSubscription.add( subscription );
    }

    /**
     * 搜索证书列表
     * @param cert
     */
    @Override
    public void searchCert(@NonNull String cert) {
        // After trimming, an empty or blank query matches every entry, since contains("") is
        // always true.
        cert = cert.trim();
        List<Reson> findResons=new ArrayList<>();
        for (Reson reson:mResons) {
            // A plain substring match on the reason text: any text containing the query anywhere
            // is kept.
            if (reson.getText().contains(cert)) {
                findResons.add(reson);
            }
        }
        mCertListView.putItems(findResons);
        findResons.clear();
    }
    @Override
    public void clearInput() {

    }

    /**
     * 取消搜索
     */
    @Override
    public void cancelSerch() {
        // Clears the input, shows the soft keyboard again and restores the full stored list.
        mCertListView.clearEdit();
        mCertListView.showSoft();
        mCertListView.putItems(mResons);
    }

    /**
     * 点击选项列表事件跳转业务
     * @param reson
     */
    @Override
    public void onClickItem(Reson reson) {
        // The chosen reason, including the code -1 "其他" entry, is passed as-is to the create
        // screen.
        mCertListView.turnToCreateCertificate(reson);
    }
}
