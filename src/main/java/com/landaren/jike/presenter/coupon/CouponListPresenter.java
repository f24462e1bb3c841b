/*
 * Loads coupon lists for MyCouponListContract.View. One is a current list filtered by status and
 * two ids; the other is a history list that also reports its item count. Both go through
 * CouponDataSource on a new thread and deliver on the main thread. Each first tells the view that
 * loading is complete and then hands over the items. Errors go to the error-code check and a
 * snackbar, and unsubscribe clears the shared CompositeSubscription that holds every pending
 * request.
 */
package com.landaren.jike.presenter.coupon;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.landaren.jike.domain.coupon.CouponDataSource;
import com.landaren.jike.domain.coupon.model.Coupon;
import com.landaren.jike.domain.coupon.model.CouponList;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.coupon.MyCouponListContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CouponListPresenter extends BasePresenter implements MyCouponListContract.Presenter {
    
    private final CouponDataSource mDataSource;
    private final MyCouponListContract.View mCouponView;
    private final CompositeSubscription mCompositeSubscription;

    public CouponListPresenter(@NonNull Context context, @NonNull MyCouponListContract.View commentView,
                               @NonNull CouponDataSource couponDataSource, @NonNull View dectorView) {
        super(context,dectorView);
        mCouponView = commentView;
        mDataSource = couponDataSource;
        // Registers this presenter with the view before any request can be made.
        mCouponView.setPresenter(this);
        mCompositeSubscription = new CompositeSubscription();
    }


    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mCompositeSubscription.clear();
    }


    /**
     * status, sid and suid are passed to the data source unchanged.
     */
    @Override
    public void getMyCouponList(String status,String sid,String suid) {
        Subscription subscription = mDataSource.getMyCouponList(status,sid,suid)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CouponList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView,e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(CouponList couponList) {
                        // onLoadComplete is called before putItem and is reached only from onNext;
                        // onError goes only to the error check and the snackbar.
                        mCouponView.onLoadComplete();
                        mCouponView.putItem(couponList.list);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void getHistoryCouponList() {
        // Reuses getMyCouponList with status "history" and null for both ids.
        Subscription subscription = mDataSource.getMyCouponList("history",null,null)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CouponList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView,e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(CouponList couponList) {
                        mCouponView.onLoadComplete();
                        //历史纪录的Coupon做特殊处理
                        List<Coupon> list = couponList.list;
                        // The count is computed null-safe: a null list gives 0 and a list of 3
                        // coupons gives 3. The list itself is passed on as received, null
                        // included.
                        mCouponView.setHistoryCouponCount(list == null ? 0 : list.size());
                        mCouponView.putHistoryItem(couponList.list);
                    }
                });
        // Added like the others so that unsubscribe can cancel it.
        mCompositeSubscription.add(subscription);
    }
}
