/*
 * Loads the business overview on subscribe, turns its counts into display strings for the view,
 * and then redirects to the business opening screen when the account is not enrolled. The request
 * runs on a new thread, delivers on the main thread and is held in the composite subscription that
 * unsubscribe clears.
 */
package com.landaren.jike.presenter.business;

import android.content.Context;
import android.view.View;

import com.landaren.jike.domain.business.BusinessDataSource;
import com.landaren.jike.domain.business.BusinessRepository;
import com.landaren.jike.domain.business.model.BusinessGeneral;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.business.BusinessContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 *    业务控制类
 */
public class BusinessPresenter extends BasePresenter implements BusinessContract.Presenter {
    private BusinessDataSource mBusinessData;
    private BusinessContract.View mBusinessView;
    private CompositeSubscription mCompositeSubscription;
    /**
     * Overwritten from idVerified each time the overview arrives.
     */
    private int mRealeNameStatu;
    public BusinessPresenter(Context context, View decorView, BusinessRepository businessRepository, BusinessContract.View view) {
        super(context, decorView);
        mBusinessData = businessRepository;
        mBusinessView = view;
        mCompositeSubscription = new CompositeSubscription();
        mBusinessView.setPresenter(this);
    }

    @Override
    public void subscribe() {
        getGeneral();
    }

    @Override
    public void unsubscribe() {
        mCompositeSubscription.clear();
    }

    /**
     * 获取业务概况信息
     */
    @Override
    public void getGeneral() {
        Subscription subscription = mBusinessData.getGeneral()
                .subscribeOn(Schedulers.newThread())//线程控制
                .observeOn(AndroidSchedulers.mainThread())//线程控制
                .subscribe(new Subscriber<BusinessGeneral>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the error code is handled, logged and shown in a snackbar,
                        // and the view text is left untouched.
                        HttpErrorUtil.checkoutErrCode(mContext,e.getMessage());
                        Logger.e( e.getMessage() );
                        SnackbarUtil.getInstance().make(mDecorView,e.getMessage(),0);
                    }

                    @Override
                    public void onNext(BusinessGeneral businessGeneral) {
                        // Counts become labels, e.g. ordCt 3 gives "3个进行中". A zero order count
                        // switches to the no-orders text, and a zero certCt shows the pending
                        // label instead of a count.
                        String order_str = businessGeneral.ordCt + "个进行中";
                        if (businessGeneral.ordCt==0) order_str="暂无进行中";
                        String ser_str = businessGeneral.serCt + "个在售中";
                        String info_str = businessGeneral.infoPct + "%完善度";
                        mRealeNameStatu = businessGeneral.idVerified;
                        // The numeric status is turned into text through parseRealeNameStatu.
                        String real_str = parseRealeNameStatu(mRealeNameStatu);
                        String cer_str;
                        if (businessGeneral.certCt==0) cer_str = "待认证";
                        else cer_str = businessGeneral.certCt+"项已认证";
                        mBusinessView.setText(order_str,ser_str,info_str,real_str,cer_str,businessGeneral.blocks);
                        // The text is set before this check, so the labels are filled even when
                        // the view is then sent to open the business.
                        if (businessGeneral.enrolled==0) {//未开通业务
                            mBusinessView.turnToOpenBusiness();
                        }
                    }
                });
        //添加到管理
        mCompositeSubscription.add( subscription );
    }

    /**
     * 用实名状态
     * @param statu
     * @return
     */
    public String parseRealeNameStatu(int statu){
        // Codes 1 and 2 share the same to-complete label. Any value outside 0 to 5 yields an empty
        // string.
        String text = "";
        switch (statu){
            case 0:
                text = "未认证";
                break;
            case 1:
                text = "待完善";
                break;
            case 2:
                text = "待完善";
                break;
            case 3:
                text = "等待审核";
                break;
            case 4:
                text = "审核不通过，请重传";
                break;
            case 5:
                text = "已认证";
                break;
            default:
        }
        return text;
    }

}
