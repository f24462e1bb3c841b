/*
 * Drives the order detail screen: it loads an order through the data source on a new thread,
 * delivers it on the Android main thread, and maps the order's status and the current uid from
 * AppConfig onto the view's menus and status panels. The loaded OrderDetail is kept in
 * mOrderDetail and shared by the menu, patch and payment methods, so getOrderDetail must have
 * delivered at least once before any of them runs. Each successful patch or password payment calls
 * getOrderDetail again to redraw the screen. Every request's Subscription goes into one
 * CompositeSubscription, which unsubscribe() clears.
 */
package com.landaren.jike.presenter.order.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.order.detail.OrderDetailDataSource;
import com.landaren.jike.domain.order.detail.model.OrderDetail;
import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.handler.encryption.Sha256;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.order.detail.OrderDetailContract;
import com.landaren.jike.ui.pay.PingActivity;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * desc : 任务详情业务逻辑
 */
public class OrderDetailPresenter extends BasePresenter implements OrderDetailContract.Presenter {

    private final OrderDetailDataSource mOrderDataSource;
    private final OrderDetailContract.View mOrderView;
    private final CompositeSubscription mCompositeSubscription;

    /**
     * 是否以服务者身份访问
     */
    private boolean mIsService = false;

    /**
     * Last order delivered by getOrderDetail. It is null until the first success and is read by
     * the complain menu case, both patch refreshes and both payment methods.
     */
    private OrderDetail mOrderDetail;

    /**
     * 是否从外界定向刷新
     */
    public boolean mIsRefresh;

    /**
     * 是否第一次进入
     */
    private boolean isFirstIn = true;


    /**
     * The presenter registers itself with the view as the last step of construction, so the view
     * holds it as soon as it is built.
     */
    public OrderDetailPresenter(Context context, OrderDetailContract.View orderView, View decorView, OrderDetailDataSource data) {
        super(context, decorView);
        mOrderDataSource = data;
        mOrderView = orderView;
        mCompositeSubscription = new CompositeSubscription();
        mOrderView.setPresenter(this);
    }

    /**
     * Nothing loads here; the caller must invoke getOrderDetail with an order id to fill the
     * screen.
     */
    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear() unsubscribes every pending request but leaves the composite usable, so requests
        // started after a later subscribe are still tracked and cancelled.
        mCompositeSubscription.clear();
    }

    @Override
    public void onMenuClick(MenuItem item) {
        // task_cancel and task_refuse both open the cancel flow, with a different code for each.
        // The complain case reads mOrderDetail.oid, so it needs a loaded order.
        switch (item.getItemId()) {
            case R.id.task_cancel:
                mOrderView.turnToOrderCancel("o_cnl_u", "cancel");
                break;
            case R.id.task_refuse:
                mOrderView.turnToOrderCancel("o_cnl_s", "cancel");
                break;
            case R.id.task_complain:
                mOrderView.turnToComplain("o_cpl", "odr", mOrderDetail.oid, AppConfig.getInstance().getUid());
                break;
            case R.id.task_help:
                mOrderView.startOfficialChat();
                break;
        }
    }

    /**
     * Fetches one order and rebuilds the screen from it. It is called directly and also as the
     * refresh step after each successful patch or password payment.
     */
    public void getOrderDetail(String oid) {
        Subscription subscription = mOrderDataSource.getOrderDetail(oid)
                .subscribeOn(Schedulers.newThread())    // 新线程加载数据
                .observeOn(AndroidSchedulers.mainThread())  // 主线程显示数据
                .subscribe(new Subscriber<OrderDetail>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure also hides the progress bar, so a failed load does not leave
                        // it spinning, and the error text is shown in a snackbar.
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        mOrderView.hideProgress();  // 隐藏 ProgressBar
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(final OrderDetail orderDetail) {
                        mOrderView.hideProgress();
                        mOrderDetail = orderDetail;
                        // The first delivery builds the whole view. Later deliveries patch the
                        // existing view and drop the old menu items, because the rules below add
                        // them again for the new status.
                        if (!isFirstIn) {
                            mOrderView.patchOrderDetail(); // patch data
                            mOrderView.clearMenu();
                        } else {
                            isFirstIn = false;
                            mOrderView.setOrderDetailView(orderDetail);    // set data
                        }
                        // Cancel is added when status is 2 and the current uid equals
                        // orderDetail.uid. Refuse is added when status is 3 and the current uid
                        // equals orderDetail.suid.
                        if (orderDetail.status == 2 && orderDetail.uid.equals(AppConfig.getInstance().getUid())) {
                            mOrderView.addCancelMenu();
                        }
                        if (orderDetail.status == 3 && orderDetail.suid.equals(AppConfig.getInstance().getUid())) {
                            mOrderView.addRefuseMenu();
                        }
                        // Complain is offered to the uid match for status 3 or for statuses 5
                        // through 10. For example, status 4 fails 4 < status and status 11 fails
                        // status < 11, so neither of them gets it.
                        if ((orderDetail.status == 3 || (4 < orderDetail.status
                                && orderDetail.status < 11)) && orderDetail.uid.equals(AppConfig.getInstance().getUid())) {
                            mOrderView.addComplainMenu();
                        }
                        // Help is added for every status and both sides.
                        mOrderView.addHelpMenu();
                        // A uid match takes the user branch and anyone else takes the service
                        // branch; mIsService records which branch ran. For example, status 7 with
                        // a matching uid adds complain and help, then calls
                        // setOrderStatusAccepted.
                        if (orderDetail.uid.equals(AppConfig.getInstance().getUid())) {  // 我是用户
                            mIsService = false;
                            switch (orderDetail.status) {
                                case 2:
                                    mOrderView.setOrderStatusUnpayed();
                                    break;
                                case 3:
                                    mOrderView.setOrderStatusPosted();
                                    break;
                                case 4:
                                case 5:
                                case 6:
                                    mOrderView.setOrderStatusClosed();
                                    break;
                                case 7:
                                    mOrderView.setOrderStatusAccepted();
                                    break;
                                case 8:
                                    mOrderView.setOrderStatusDodingU();
                                    break;
                                case 9:
                                    mOrderView.setOrderStatusConfirmingU();
                                    break;
                                // Status 10 has no break, so it calls setUserComment and then
                                // falls into the status 11 case, which also calls
                                // setOrderStatusDoneU.
                                case 10:
                                    mOrderView.setUserComment();
                                case 11:
                                    mOrderView.setOrderStatusDoneU();
                                    break;
                                case 12:
                                    mOrderView.setOrderStatusCancelU(orderDetail.cancelReason);
                                    break;
                            }
                        } else {    // 我是服务者
                            mIsService = true;
                            // The service branch has cases only for statuses 3 and 7 through 12.
                            // Any other status calls no status panel method.
                            switch (orderDetail.status) {
                                case 3:
                                    mOrderView.setOrderStatusCreated();
                                    break;
                                case 7:
                                    mOrderView.setOrderStatusConfirme();
                                    break;
                                case 8:
                                    mOrderView.setOrderStatusDodingS();
                                    break;
                                case 9:
                                case 10:
                                case 11:
                                    mOrderView.setOrderStatusDoneS();
                                    break;
                                case 12:
                                    mOrderView.setOrderStatusCancelS();
                                    break;
                            }
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }


    /**
     * Sends a patch with the given action and adds the pass key only when pass is non-null. On
     * success it reloads the order held in mOrderDetail, not the oid argument.
     */
    public void patchOrderDetail(String oid, String action, String pass) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("action", action);
        if(pass!=null){
            data.put("pass", pass);
        }

        Subscription subscription = mOrderDataSource.patchOrderDetail(oid, data)
                .subscribeOn(Schedulers.newThread())    // 新线程加载数据
                .observeOn(AndroidSchedulers.mainThread())  // 主线程显示数据
                .subscribe(new Subscriber<OrderDetail>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike a failed load, a failed patch does not touch the progress bar.
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(OrderDetail orderDetail) {
                        getOrderDetail(mOrderDetail.oid);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Works like the action overload but sends a body built by the caller unchanged.
     */
    public void patchOrderDetail(String oid, HashMap<String, Object> data) {
        Subscription subscription = mOrderDataSource.patchOrderDetail(oid, data)
                .subscribeOn(Schedulers.newThread())    // 新线程加载数据
                .observeOn(AndroidSchedulers.mainThread())  // 主线程显示数据
                .subscribe(new Subscriber<OrderDetail>() {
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
                    public void onNext(OrderDetail orderDetail) {
                        getOrderDetail(mOrderDetail.oid);
                    }
                });
        mCompositeSubscription.add(subscription);
    }


    @Override
    public void postPaymentOrder(@NonNull String mode, @NonNull String password) {
        // An empty password is rejected locally, before any hashing or request.
        if (password == null || "".equals(password)) {
            SnackbarUtil.getInstance().make(mDecorView, "请输入密码", 0);
            return;
        }
        // Payment is made against payouts.oid from the loaded order, not against the order's own
        // oid. If payouts.oid is missing, the method stops with a snackbar.
        if (mOrderDetail.payouts.oid == null || "".equals(mOrderDetail.payouts.oid)) {
            SnackbarUtil.getInstance().make(mDecorView, "获取订单失败", 0);
            return;
        }
        // The password is hashed with Sha256.encrypt, the result is turned into bytes in the
        // platform default charset, and those bytes are passed through Sha256.turnBase64. Only
        // that final string is sent.
        String result = Sha256.encrypt(password, "");
        byte[] passwordBytes = result.getBytes();
        String base64Str = Sha256.turnBase64(passwordBytes);

        Subscription subscription = mOrderDataSource.postPaymentOrder(mOrderDetail.payouts.oid, mode,
                base64Str)
                .subscribeOn(Schedulers.newThread())    // 新线程加载数据
                .observeOn(AndroidSchedulers.mainThread())  // 主线程显示数据
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        // A failed payment opens the view's go dialog instead of a snackbar.
                        mOrderView.showGoDialog();
                    }

                    @Override
                    public void onNext(String result) {
                        getOrderDetail(mOrderDetail.oid);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void paymentOrderByPing(@NonNull String mode) {
        // Applies the same payouts.oid check as the password payment.
        if (mOrderDetail.payouts.oid == null || "".equals(mOrderDetail.payouts.oid)) {
            SnackbarUtil.getInstance().make(mDecorView, "获取订单失败", 0);
            return;
        }
        Subscription subscription = mOrderDataSource.paymentOrderByPing(mOrderDetail.payouts.oid, mode)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Charge>() {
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
                    public void onNext(Charge charge) {
                        // mIsRefresh is public and this is its only assignment in the class, so
                        // once set it stays true here.
                        mIsRefresh = true;
                        Logger.i("Task 获取数据成功");
                        // The charge's metadata id is handed to the view first. Then the whole
                        // charge is serialized to JSON with Gson and passed to PingActivity.
                        mOrderView.setChargeId(charge.metadata.id);
                        Gson gson = new Gson();
                        String jsonStr = gson.toJson(charge);
                        PingActivity.startPingActivity(mContext, jsonStr);
                    }
                });
        mCompositeSubscription.add(subscription);
    }
}
