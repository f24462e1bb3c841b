/*
 * Loads and deletes the user's collected services and collected users for a collect screen. Each
 * request goes through CollectDataSource on a new thread, and its result comes back to
 * CollectContract.View on the main thread. Every failure goes to the error-code check and a
 * snackbar. Each of the four request methods adds its Subscription to one shared
 * CompositeSubscription. The view calls unsubscribe when it goes away, which cancels every request
 * still in flight but leaves the presenter able to start new ones.
 */
package com.landaren.jike.presenter.collect;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.landaren.jike.domain.collect.CollectDataSource;
import com.landaren.jike.domain.collect.model.CollectServiceListBean;
import com.landaren.jike.domain.collect.model.CollectUserListBean;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.collect.CollectContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CollectPresenter extends BasePresenter implements CollectContract.Presenter{
    private final CollectDataSource mCollectDataSource;
    private final CollectContract.View mCollectView;
    /**
     * Holds every in-flight request so unsubscribe can cancel them together; it lives as long as
     * the presenter.
     */
    private final CompositeSubscription mCompositeSubscription;

    public CollectPresenter(@NonNull Context context,@NonNull CollectContract.View collectView,
                            @NonNull CollectDataSource collectDataSource,@NonNull View dectorView) {
        super(context,dectorView);
        mCollectView = collectView;
        mCollectDataSource = collectDataSource;
        // Hands this presenter to the view so the view can call the load and delete methods back.
        mCollectView.setPresenter(this);
        mCompositeSubscription = new CompositeSubscription();
    }

    /**
     * Fetches one page of collected services starting at offset skip. skip is final because the
     * anonymous subscriber reads it later to choose how to deliver the page, while limit only goes
     * to the data source.
     */
    @Override
    public void getCollectServiceList(final int skip, int limit) {
        // Each call runs on a fresh thread and its result is switched back to the main thread, so
        // the view methods below can touch widgets.
        Subscription subscription = mCollectDataSource.getCollectServiceList(skip,limit)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CollectServiceListBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure is not retried; its message goes to the error-code check and
                        // is then shown in a snackbar on the inherited decor view.
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView,e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(CollectServiceListBean checkSupplierList) {
                        // An offset of 0 marks a first page for the plain setter; any other offset
                        // is a follow-on page. For example, skip=0 with limit=20 goes to
                        // setCollectServiceList, and a next call with skip=20 goes to
                        // setCollectServiceListMore.
                        if(skip==0){
                            mCollectView.setCollectServiceList(checkSupplierList.list);
                        }else {
                            mCollectView.setCollectServiceListMore(checkSupplierList.list);
                        }

                    }
                });
        // Registering the subscription lets unsubscribe cancel it if the view leaves before the
        // response arrives.
        mCompositeSubscription.add(subscription);
    }

    /**
     * Uses the same paging rule as the service list, but collected users reach the view through
     * its supplier-named setters.
     */
    @Override
    public void getCollectUserList(final int skip, int limit) {
        Subscription subscription = mCollectDataSource.getCollectUserList(skip,limit)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CollectUserListBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView,e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(CollectUserListBean checkSupplierList) {
                        if(skip==0){
                            mCollectView.setCollectSupplierList(checkSupplierList.list);
                        }else {
                            mCollectView.setCollectSupplierListMore(checkSupplierList.list);
                        }

                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Deletes one collected service. The response string is ignored, and the view gets the sid it
     * asked to delete, read from the final parameter the subscriber captures.
     */
    @Override
    public void deleteCollectService(final String sid) {
        Subscription subscription = mCollectDataSource.deleteCollectService(sid)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView,e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(String s) {
                        mCollectView.onDeleteServiceSuccess(sid);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Deletes one collected user; as with services, the view is told the captured uid rather than
     * anything from the response.
     */
    @Override
    public void deleteCollectUser(final String uid) {
        Subscription subscription = mCollectDataSource.deleteCollectUser(uid)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView,e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(String s) {
                        mCollectView.onDeleteSupplierSuccess(uid);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Nothing loads automatically on subscribe; requests start only from the explicit methods
     * above.
     */
    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear cancels the held requests but, unlike unsubscribe on the composite itself, keeps
        // it usable, so requests can be added again later.
        mCompositeSubscription.clear();
    }
}
