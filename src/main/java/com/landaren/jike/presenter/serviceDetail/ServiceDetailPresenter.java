/*
 * Drives the service detail screen: it loads one service through the data source, pushes each
 * field of the result into the view, and keeps that result so later share, collect and provider
 * actions can use it. Every request runs on a new thread, calls back on the Android main thread,
 * and is held in one composite subscription that unsubscribe clears. Most error handlers follow
 * one pattern: log the message, pass it to HttpErrorUtil, and show it in a snackbar. The share,
 * collect and delete-collect actions read the detail cached by the last successful load, so they
 * belong after it.
 */
package com.landaren.jike.presenter.serviceDetail;

import android.content.Context;
import android.view.View;

import com.landaren.jike.AppConfig;
import com.landaren.jike.domain.coupon.model.CouponList;
import com.landaren.jike.domain.service.ServiceDetailDataSource;
import com.landaren.jike.domain.service.model.ServiceDetail;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.servicedetail.ServiceDetailContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ServiceDetailPresenter extends BasePresenter implements ServiceDetailContract.Presenter{

    private ServiceDetailDataSource mDataSource;
    private ServiceDetailContract.View mServiceDetailView;
    /**
     * Holds every request subscription this presenter starts, so unsubscribe can cancel them
     * together.
     */
    private CompositeSubscription mCompositeSubscription;

    /**
     * Last detail delivered by httpGetServiceDetail. It is null until the first load succeeds, and
     * it is read later by startShare, onClickCollect and onDeleteCollect.
     */
    private ServiceDetail mServiceDetail;
    /**
     * Provider uid copied from the loaded detail for startProvider; it stays null before a load.
     */
    private String uid;

    public ServiceDetailPresenter(Context context,
                                  ServiceDetailContract.View serviceDetailView,
                                  ServiceDetailDataSource serviceDetailDataSource,
                                  View decorView){
        super(context, decorView);
        mServiceDetailView = serviceDetailView;
        mDataSource = serviceDetailDataSource;

        mCompositeSubscription = new CompositeSubscription();
        // The view receives its presenter here, during construction, so no separate wiring call is
        // needed.
        mServiceDetailView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear unsubscribes all pending requests, so none of their callbacks reach the view
        // afterwards, yet the composite stays usable and later requests can still be added to it.
        mCompositeSubscription.clear();
    }

    @Override
    public void  httpGetServiceDetail(String sid, String geo, Long time){
        // geo and time are only sent when a location is given; a missing time falls back to the default seek time
        String geo_para = null;
        Long time_para = null;
        // For example, a set geo with a time of 0 or null sends the time_def entry of the
        // seek-time map. A null geo sends null for both values, even if a time was passed.
        if(geo != null){
            geo_para = geo;
            if(time != null && time != 0){
                time_para = time;
            } else{
                time_para = AppConfig.getInstance().getSeekTime().get("time_def");
            }
        }
        // subscribeOn runs the request on a fresh thread and observeOn moves the callbacks to the
        // main thread, where the view may be updated.
        Subscription subscription = mDataSource.openService(sid, geo_para, time_para)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ServiceDetail>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The same message goes to the log, to the error-code check with the
                        // context, and to a snackbar on the decor view.
                        Logger.e(e.getMessage());
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(ServiceDetail serviceDetail) {
                        mServiceDetailView.onLoadComplete();
                        mServiceDetailView.setServiceDetail(serviceDetail);

                        //set project warning
                        mServiceDetailView.setServiceWarning(serviceDetail.warning);
                        //set project provider verify
                        mServiceDetailView.setVerify(serviceDetail.supplier.verifs);
                        //set project service introduce page in the web
                        mServiceDetailView.setWebUrl(serviceDetail.weburl);
                        //set project service modes
                        mServiceDetailView.setServiceType(serviceDetail.skus);
                        //set project coupon
                        mServiceDetailView.setOffers(serviceDetail.offers);

                        //if no comment do not show comment and more comment view: if commentct == 0
                        if(serviceDetail.commentCt == 0){
                            mServiceDetailView.showNoCommentView();
                        } else {
                            mServiceDetailView.shwoCommentView(serviceDetail);
                        }

                        // Cached after the view has been partly filled; later user actions depend
                        // on these two fields.
                        mServiceDetail = serviceDetail;
                        uid = serviceDetail.uid;

                        //set project type of mode and base time
                        mServiceDetailView.setServiceModeAndTime(serviceDetail.mode,serviceDetail.time);
                        //set project name
                        mServiceDetailView.setServiceName(serviceDetail.name);
                        //set project pay
                        mServiceDetailView.setServicePay(serviceDetail.neg,serviceDetail.price,
                                serviceDetail.unit,serviceDetail.oriPrice, serviceDetail.priceRange);
                        //set project hot: visitct
                        mServiceDetailView.setHotCount(serviceDetail.visitCt);
                        //set select num: buyct
                        mServiceDetailView.setSelectCount(serviceDetail.buyCt+"");
                        //set service introduce
                        mServiceDetailView.setIntroduce(serviceDetail.details);
                        //set service area
                        mServiceDetailView.setServiceArea(serviceDetail.avail);
                        //set provider avatar, name and company
                        mServiceDetailView.setProviderAvatar(serviceDetail.user.avatar);
                        mServiceDetailView.setProviderName(serviceDetail.user.nickname);
                        String title = serviceDetail.user.title;
                        String company = serviceDetail.user.company;
                        // Joins title and company only when both are non-empty. For example, "A"
                        // and "B" give "A · B", an empty title with "B" gives "B", and "A" with a
                        // null company gives "A". When both are missing, company is passed as it
                        // is, even if null.
                        if((title == null) || ("".equals(title)) || (company == null) ||
                                ("".equals(company))){
                            if((title != null) && (!"".equals(title))){
                                mServiceDetailView.setProvidercompany(title);
                            }else {
                                mServiceDetailView.setProvidercompany(company);
                            }
                        }else {
                            mServiceDetailView.setProvidercompany(title + " · " + company);
                        }

                        mServiceDetailView.setOrderView(serviceDetail);
                        //set the chat view and method
                        mServiceDetailView.setChatView(serviceDetail._msg, serviceDetail.uid);
                        //set the call view and method.
                        mServiceDetailView.setCallView(
                                serviceDetail._call, serviceDetail.phone,
                                serviceDetail.uid, serviceDetail.sid);
                        //show the top picture
                        mServiceDetailView.showTopPicture(serviceDetail.thumb);
                        //设置该服务的是否已经收藏
                        mServiceDetailView.setCollectStatus(mServiceDetail.collected == 1);
                        //set subtitle
                        mServiceDetailView.setSubtitle(serviceDetail.subtitle);
                    }
                });
        // Tracking the subscription lets unsubscribe stop this load if the screen goes away before
        // it answers.
        mCompositeSubscription.add(subscription);
    }
    @Override
    public void startProvider() {
        // Passes whatever uid the last load stored, which is null if no detail has arrived yet.
        mServiceDetailView.startProviderActivity(uid);
    }

    @Override
    public void startShare() {
        // Nothing happens before a detail has loaded. After that, status 1 shows a wait-for-review
        // tip, status 2 opens sharing, and any other status shows a cannot-share tip.
        if(mServiceDetail != null){
            if(mServiceDetail.status == 1){
                mServiceDetailView.showShareTip("请耐心等待审核通过后分享");
            } else if(mServiceDetail.status == 2){
                String img = null;
                // A null or empty thumb is passed to showShare as null.
                if(mServiceDetail.thumb != null && !mServiceDetail.thumb.equals("")){
                    img = mServiceDetail.thumb;
                }
                mServiceDetailView.showShare(
                        mServiceDetail.name,
                        mServiceDetail.details,
                        mServiceDetail.sid,
                        mServiceDetail.uid,
                        img);
            } else {
                mServiceDetailView.showShareTip("无法分享未上线的服务");
            }
        }
    }

    @Override
    public void onClickCollect() {
        // Reads sid and uid from the cached detail, so it needs a completed httpGetServiceDetail
        // first.
        Subscription subscribe = mDataSource.postCollectService(mServiceDetail.sid, mServiceDetail.uid)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(String s) {
                        // The view is told only after the server answers; the collect state is not
                        // changed here beforehand.
                        mServiceDetailView.onClickCollectSuccess();
                    }
                });
        mCompositeSubscription.add(subscribe);
    }


    @Override
    public void onDeleteCollect() {
        // Sends only the service id, which is taken from the cached detail, so a detail must have
        // loaded first.
        Subscription subscribe = mDataSource.deleteCollectService(mServiceDetail.sid)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike the other handlers, this one neither logs the error nor runs the
                        // error-code check; it only shows the message.
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(String s) {
                        mServiceDetailView.onDeleteCollectSuccess();
                    }
                });
        mCompositeSubscription.add(subscribe);
    }

    @Override
    public void getServicerCouponList(String suid, String sid){
        Subscription subscribe = mDataSource.getServicerCouponList(suid, sid)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CouponList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(CouponList couponList) {
                        // Only the list field of the response reaches the view.
                        mServiceDetailView.setCouponList(couponList.list);
                    }
                });
        mCompositeSubscription.add(subscribe);

    }

    @Override
    public void postMyCoupon(String icid){
        Subscription subscribe = mDataSource.postMyCoupon(icid)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error-code check and snackbar run here, but no log entry is written.
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(String s) {
                        // A fixed confirmation text is shown; the response string itself is
                        // ignored.
                        SnackbarUtil.getInstance().make(mDecorView, "领取成功", 0);
                    }
                });

        mCompositeSubscription.add(subscribe);
    }
}
