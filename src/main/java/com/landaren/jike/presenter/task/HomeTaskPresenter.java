/*
 * Sends a task patch request with a single "action" parameter and, on success, updates the home
 * list adapter's entry for that task. patchTask asks the repository on a new thread and delivers
 * the results on the Android main thread. Each request's Subscription goes into one
 * CompositeSubscription, so unsubscribe cancels every request still pending. setAdapter must be
 * called before a patch succeeds, because onNext calls the adapter without a null check.
 */
package com.landaren.jike.presenter.task;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.landaren.jike.adapter.home.HomeListAdapter;
import com.landaren.jike.domain.home.model.TaskRelease;
import com.landaren.jike.domain.task.TaskRepository;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.util.HttpErrorUtil;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class HomeTaskPresenter extends BasePresenter {

    private TaskRepository mTaskRepository;
    private HomeListAdapter mHomeListAdapter;
    /**
     * Collects the in-flight requests so that unsubscribe can cancel them together.
     */
    private CompositeSubscription mCompositeSubscription;

    public HomeTaskPresenter(@NonNull Context context, @NonNull TaskRepository taskRepository,
            @NonNull View parentView) {
        super(context, parentView);
        mTaskRepository = taskRepository;
        mCompositeSubscription = new CompositeSubscription();
    }

    /**
     * clear() cancels the pending requests but keeps the composite usable, so later patchTask
     * calls can still add to it.
     */
    public void unsubscribe(){
        mCompositeSubscription.clear();
    }

    public void setAdapter(HomeListAdapter homeListAdapter){
        mHomeListAdapter = homeListAdapter;
    }

    public void patchTask(@NonNull TaskRelease taskRelease,@NonNull String action){

        HashMap<String,Object> params = new HashMap<>();
        params.put("action",action);

        Subscription subscription = mTaskRepository.patchTask(taskRelease.tid,params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures only report the error message and log it; the adapter is left
                        // unchanged.
                        HttpErrorUtil.checkoutErrCode(mContext,e.getMessage());
                        Logger.e(e.getMessage());
                    }

                    @Override
                    public void onNext(String s) {
                        // The String response body is ignored; any emitted value counts as
                        // success, and the same TaskRelease object that was sent is passed back to
                        // the adapter.
                        mHomeListAdapter.patchTask(taskRelease);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

}
