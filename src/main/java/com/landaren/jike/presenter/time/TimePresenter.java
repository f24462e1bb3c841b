/*
 * Loads the time slots for one sid and passes them to the time view. getTimeSlots fetches from the
 * TimeDataSource on a new thread and delivers the result on the main thread, where it either hands
 * a non-empty list to the view or shows a snackbar. The constructor registers the presenter with
 * the view. Each request's subscription goes into one CompositeSubscription that unsubscribe()
 * clears, and since subscribe() does nothing, loading starts only when getTimeSlots is called.
 */
package com.landaren.jike.presenter.time;

import android.content.Context;
import android.view.View;

import com.landaren.jike.domain.time.TimeDataSource;
import com.landaren.jike.domain.time.model.TimeSlotList;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.time.TimeContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class TimePresenter extends BasePresenter implements TimeContract.Presenter{

    private TimeDataSource mTimeDataSource;

    private TimeContract.View mTimeView;

    private CompositeSubscription mCompositeSubscription;

    public TimePresenter(Context mContext, View mDecorView, TimeDataSource timeDataSource,
                         TimeContract.View personView) {
        super(mContext, mDecorView);
        this.mTimeDataSource = timeDataSource;
        this.mTimeView = personView;
        mCompositeSubscription = new CompositeSubscription();
        mTimeView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear() cancels pending fetches but leaves the composite usable, so getTimeSlots can
        // still add requests after the view subscribes again.
        mCompositeSubscription.clear();
    }
    /**
     * 获取数据
     * */
    @Override
    public void getTimeSlots(String sid) {
        Subscription subscribe = mTimeDataSource.getTimeSlots(sid)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TimeSlotList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure is passed through the error-code check, logged, and shown to
                        // the user with its raw message.
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(TimeSlotList timeSlotList) {
                        // A null or empty list is treated as bad data, so the view is only ever
                        // handed a list with at least one slot.
                        if(timeSlotList.list==null||timeSlotList.list.size()<1)
                            SnackbarUtil.getInstance().make(mDecorView, "数据异常", 0);
                        else
                            mTimeView.showTimeSlots(timeSlotList.list);
                    }
                });
        mCompositeSubscription.add(subscribe);
    }
}
