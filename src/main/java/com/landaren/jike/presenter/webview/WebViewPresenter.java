/*
 * Presents payment and order actions for a web-view screen. Most public methods first check their
 * input and show a snackbar and return if it is bad; otherwise each makes one WebViewDataSource
 * request on a new thread and handles the result on the main thread. Results go back through
 * WebViewContract.View, mostly as payResult(success, message). The two charge-based flows instead
 * store the charge id, set mIsRefresh and open PingActivity with the charge as JSON. Every
 * Subscription joins one CompositeSubscription, so unsubscribe cancels whatever is still pending.
 */
package com.landaren.jike.presenter.webview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.gson.Gson;
import com.landaren.jike.domain.order.detail.model.OrderDetail;
import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.domain.webview.WebViewDataSource;
import com.landaren.jike.event.message.AmountEvent;
import com.landaren.jike.handler.encryption.Sha256;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.pay.PingActivity;
import com.landaren.jike.ui.webview.WebViewContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class WebViewPresenter extends BasePresenter implements WebViewContract.Presenter {

    private final WebViewContract.View mWebView;

    /**
     * Holds every request's Subscription; unsubscribe clears it, which cancels pending requests
     * and leaves it usable for later calls.
     */
    private final CompositeSubscription mCompositeSubscription;

    private WebViewDataSource mWebViewDataSource;

    /**
     * Id of the last charge received by paymentOrderByPing or otherPayForAccount, kept alongside
     * the copy pushed to the view.
     */
    private String mChargeId;


    //收到支付凭据后置为 true
    public boolean mIsRefresh = false;

    public WebViewPresenter(Context context, WebViewContract.View view, View decorView, WebViewDataSource webViewDataSource) {
        super(context, decorView);
        mWebViewDataSource = webViewDataSource;
        mWebView = view;
        mCompositeSubscription = new CompositeSubscription();
        // Fields are assigned before setPresenter so the view can call back into a fully built
        // presenter.
        mWebView.setPresenter(this);

    }

    @Override
    public void postPaymentOrder(@NonNull String mode, @NonNull String transactionPwd, String oid) {

        if (transactionPwd == null || "".equals(transactionPwd)) {
            SnackbarUtil.getInstance().make(mDecorView, "请输入密码", 0);
            return;
        }
        if (oid == null || "".equals(oid)) {
            SnackbarUtil.getInstance().make(mDecorView, "获取订单失败", 0);
            return;
        }
        //密码做加密
        String base64Pwd = Sha256.encrypt(transactionPwd, "");
        // The string from Sha256.encrypt is turned into bytes with the platform default charset
        // and passed to Sha256.turnBase64; only this Encoded value reaches the data source.
        String Encoded = Sha256.turnBase64(base64Pwd.getBytes());

        // Each request runs on a fresh thread and its callbacks return on the main thread, since
        // they touch the view and snackbars.
        Subscription subscription = mWebViewDataSource.payOrderByAccount(oid, mode, Encoded)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error message goes to HttpErrorUtil, then the log, then the view as
                        // a failed payResult carrying the same message.
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        mWebView.payResult(false, e.getMessage());
                    }

                    @Override
                    public void onNext(String s) {
                        // The returned string is not inspected; any emitted value counts as
                        // success.
                        mWebView.payResult(true, null);

                    }
                });

        mCompositeSubscription.add(subscription);
    }

    /**
     * @param channel 支付渠道
     * @param oid     订单id
     */
    @Override
    public void paymentOrderByPing(@NonNull String channel, String oid) {

        // Only the oid is validated here; the channel goes to payOrderByPing as given.
        if (oid == null || "".equals(oid)) {
            SnackbarUtil.getInstance().make(mDecorView, "获取订单失败", 0);
            return;
        }
        Subscription subscription = mWebViewDataSource.payOrderByPing(oid, channel)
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
                        mWebView.payResult(false, e.getMessage());
                    }

                    @Override
                    public void onNext(Charge charge) {
                        // mIsRefresh is set before anything else, and nothing in this class resets
                        // it to false, so it stays true after the first charge.
                        mIsRefresh = true;
                        Logger.i("Task 获取数据成功");
                        // The charge id is pushed to the view and kept for getChargeId; then the
                        // whole charge is serialized with Gson and handed to PingActivity as a
                        // JSON string.
                        mWebView.setChargeId(charge.metadata.id);
                        mChargeId = charge.metadata.id;
                        String json = new Gson().toJson(charge);
                        PingActivity.startPingActivity(mContext, json);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void otherPayForAccount(@NonNull String channel, String uid, String amount) {
        // amount must parse as a double; null or non-numeric text makes parseDouble throw before
        // any request. The limit is inclusive: 10000 passes and 10000.01 is rejected.
        double amount_double = Double.parseDouble(amount);
        if (amount_double > 10000) {
            SnackbarUtil.getInstance().make(mDecorView, "转账不能超过10000", 0);
            return;
        }

        HashMap<String, Object> par = new HashMap<>();
        par.put("to", uid);
        // The amount is sent in hundredths as a Double, e.g. "12.5" becomes 1250.0; the payment
        // channel goes under the key mode.
        par.put("amount", amount_double * 100);
        par.put("mode", channel);

        Subscription subscription = mWebViewDataSource.transferByPing(par)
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
                        mWebView.payResult(false, e.getMessage());
                    }

                    @Override
                    public void onNext(Charge charge) {
                        mIsRefresh = true;
                        String json = new Gson().toJson(charge);
                        Logger.i("charge:" + json);
                        // A charge without metadata still sets mIsRefresh and is logged, but no id
                        // is stored and PingActivity is not opened.
                        if (charge.metadata != null) {
                            mWebView.setChargeId(charge.metadata.id);
                            mChargeId = charge.metadata.id;
                            PingActivity.startPingActivity(mContext, json);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void postPaymentsForAccount(String transactionPwd, String to, String amount) {
        // Checks run in the order password, recipient, amount, and only the first failing one
        // shows its message.
        if (transactionPwd == null || "".equals(transactionPwd)) {
            SnackbarUtil.getInstance().make(mDecorView, "请输入密码", 0);
            return;
        } else if (to == null || "".equals(to)) {
            SnackbarUtil.getInstance().make(mDecorView, "没有uid", 0);
            return;
        } else if (amount == null || "".equals(amount)) {
            SnackbarUtil.getInstance().make(mDecorView, "没有amount", 0);
            return;
        }
        // Same inclusive 10000 limit as otherPayForAccount; a non-numeric amount makes parseDouble
        // throw here.
        double amount_double = Double.parseDouble(amount);
        if (amount_double > 10000) {
            SnackbarUtil.getInstance().make(mDecorView, "转账不能超过10000", 0);
            return;
        }

        //密码做加密
        String base64Pwd = Sha256.encrypt(transactionPwd, "");
        String Encoded = Sha256.turnBase64(base64Pwd.getBytes());

        HashMap<String, Object> par = new HashMap<>();
        par.put("to", to);
        // The amount is parsed again and scaled to hundredths ("100" becomes 10000.0); mode is
        // fixed to bal and pass carries the encoded password.
        par.put("amount", Double.parseDouble(amount) * 100);
        par.put("mode", "bal");
        par.put("pass", Encoded);

        Subscription subscription = mWebViewDataSource.transferByAccount(par)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        mWebView.payResult(false, e.getMessage());
                    }

                    @Override
                    public void onNext(String s) {
                        // The unscaled amount is broadcast as text before the view is told; e.g.
                        // input "100" posts "100.0" because it goes through the double.
                        EventBus.getDefault().post(new AmountEvent(amount_double + ""));
                        mWebView.payResult(true, null);
                    }
                });

        mCompositeSubscription.add(subscription);
    }

    /**
     * Fetches an order and opens the order dialog only when its status is 2; errors show as a
     * snackbar rather than through payResult.
     */
    @Override
    public void getOrderDetailJS(String orderId, final boolean isConfirmOrder) {
        Subscription subscription = mWebViewDataSource.getOrderDetail(orderId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrderDetail>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                        Logger.v("WevViewPresenter 259" + e.getMessage());
                    }

                    @Override
                    public void onNext(OrderDetail orderDetail) {
                        // Any other status shows a generic snackbar; the dialog gets the payout's
                        // oid and amount strings unchanged.
                        if (orderDetail.status == 2) {
                            String oid = orderDetail.payouts.oid;
                            String amount = orderDetail.payouts.amount;
                            mWebView.showOrderDialog(oid, amount);
                        } else {
                            SnackbarUtil.getInstance().make(mDecorView, "订单异常", 0);
                        }

                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Sends action, plus pass when it is non-null, to patchOrderDetail for order oid; the returned
     * detail is not read and success is reported as payResult(true, null).
     */
    public void patchOrderDetail(String oid, String action, String pass) {
        HashMap<String, Object> par = new HashMap<>();
        par.put("action", action);
        // A null pass leaves the key out of the map rather than sending a null value.
        if (pass != null) {
            par.put("pass", pass);
        }

        Subscription subscribe = mWebViewDataSource.patchOrderDetail(oid, par)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrderDetail>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                        Logger.v("WevViewPresenter 298" + e.getMessage());
                    }

                    @Override
                    public void onNext(OrderDetail orderDetail) {
                        mWebView.payResult(true, null);
                    }
                });

        mCompositeSubscription.add(subscribe);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear is used rather than unsubscribe, so requests added after this call are still
        // tracked and can be cancelled.
        mCompositeSubscription.clear();
    }

    /**
     * Null until paymentOrderByPing or otherPayForAccount gets a charge.
     */
    public String getChargeId() {
        return mChargeId;
    }

}
