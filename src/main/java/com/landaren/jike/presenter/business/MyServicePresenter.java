/*
 * Loads the user's services from the repository and shows them in the view, split into two groups
 * by status. The request runs on a new thread and its result is delivered on the main thread. Each
 * non-empty group goes to the view along with a matching tag, and the view's empty state is set
 * from the result. subscribe() reloads only when the view reports that a service item was clicked,
 * clearing that flag first. Clicks route to the edit screen, either with an existing service or
 * with null for a new one.
 */
package com.landaren.jike.presenter.business;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.landaren.jike.domain.service.ServiceDetailRepository;
import com.landaren.jike.domain.service.model.ServiceDetail;
import com.landaren.jike.domain.service.model.ServiceList;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.business.serve.MyServicesContract;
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
 * 我的服务页面的Presenter
 */
public class MyServicePresenter extends BasePresenter implements MyServicesContract.Presenter {

    private ServiceDetailRepository mServiceData;
    private MyServicesContract.View mServiceView;
    /**
     * Holds every load in flight so unsubscribe() can cancel them together; clear() leaves the
     * composite usable for later loads.
     */
    private CompositeSubscription mCompositeSubscription;

    public MyServicePresenter(Context context, View decorView, ServiceDetailRepository serviceData, MyServicesContract.View serviceView) {
        super(context, decorView);
        mServiceData = serviceData;
        mServiceView = serviceView;
        mCompositeSubscription = new CompositeSubscription();
        // Registers with the view in the constructor, so the view has its presenter before any
        // lifecycle call reaches subscribe().
        mServiceView.setPresenter(this);
    }

    @Override
    public void subscribe() {
        //如果点击了服务列表中服务项则重新加载列表
        if (mServiceView.isClickService()) {
            // The flag is reset before loading, so a later subscribe() with no new click does not
            // reload.
            mServiceView.setClickService(false);
            getServiceDetails();
        }
    }

    @Override
    public void unsubscribe() {
        mCompositeSubscription.clear();
    }

    @Override
    public void getServiceDetails() {
        // The view is only touched in the callbacks, which run on the main thread because of
        // observeOn.
        Subscription subscription = mServiceData.getMyService()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ServiceList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the message goes to the error-code check, the log and a
                        // snackbar, and the lists already shown are left as they are.
                        HttpErrorUtil.checkoutErrCode(mContext,e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(ServiceList serviceList) {
                        List<ServiceDetail> upService = new ArrayList<>();
                        List<ServiceDetail> downService = new ArrayList<>();
                        List<ServiceDetail> serviceDetails = new ArrayList<>();
                        serviceDetails.addAll(serviceList.list);
                        //按状态将服务分成两类：状态为2的和其余的
                        for (ServiceDetail serviceDetail : serviceList.list) {
                            // Example: statuses 2, 1, 2 give two up items and one down item.
                            if (serviceDetail.status == 2) {
                                upService.add(serviceDetail);
                            } else {
                                downService.add(serviceDetail);
                            }
                        }

                        // Tags are added only for non-empty groups, up before down, so an empty
                        // list sends the view an empty tag list.
                        ArrayList<String> tags = new ArrayList<>();
                        if (upService.size() > 0) {
                            mServiceView.putUpItems(upService);
                            tags.add("up_serveice");
                        }
                        if (downService.size()> 0) {
                            mServiceView.putDownItems(downService);
                            tags.add("down_service");
                        }
                        mServiceView.putTags(tags);

                        // Both sizes are zero only when the returned list was empty.
                        if (upService.size() == 0 && downService.size() == 0) {
                            mServiceView.showEmpty(true);
                        } else {
                            mServiceView.showEmpty(false);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void onClickServiceItem(@NonNull ServiceDetail serviceDetail) {
        // true marks editing an existing service; publishing a new one passes null with false.
        mServiceView.turnToEditService(serviceDetail,true);
    }

    @Override
    public void onClickPublishService() {
        mServiceView.turnToEditService(null,false);
    }


}
