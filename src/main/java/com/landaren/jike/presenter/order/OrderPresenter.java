/*
 * Presenter for the order screen: it loads the user's addresses and coupons, builds and posts an
 * order, pays it by password or through a Ping charge, and handles SMS verification and login,
 * handing each result to the view. Each request runs on a new thread and reports on the Android
 * main thread, and most subscriptions go into one composite that unsubscribe clears. Calls depend
 * on state held here: onSubmit stores mOrder, which both payment methods read, and getAddressList
 * fills mAllAddress before getAddress matches against it. paymentOrderByPing sets mIsRefresh, and
 * the next subscribe consumes it.
 */
package com.landaren.jike.presenter.order;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.google.gson.Gson;
import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.domain.account.AccountRepository;
import com.landaren.jike.domain.account.local.AccountLocalDataSource;
import com.landaren.jike.domain.account.remote.AccountRemoteDataSource;
import com.landaren.jike.domain.account.user.Account;
import com.landaren.jike.domain.account.user.Login;
import com.landaren.jike.domain.account.user.Sms;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.address.model.AddressList;
import com.landaren.jike.domain.coupon.model.CouponList;
import com.landaren.jike.domain.order.OrderDataSource;
import com.landaren.jike.domain.order.model.Order;
import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.handler.encryption.Sha256;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.order.OrderContract;
import com.landaren.jike.ui.pay.PingActivity;
import com.landaren.jike.util.AVImClientManager;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.UserManager;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Listens to user actions from the order UI, retrieves the data and updates the
 * UI as required.
 */
public class OrderPresenter extends BasePresenter implements OrderContract.Presenter {

    /**
     * Receives every result. The constructor registers this presenter with it through
     * setPresenter.
     */
    private final OrderContract.View mOrderView;

    private final OrderDataSource mOrderDataSource;

    /**
     * clear() in unsubscribe cancels the pending requests held here but leaves the composite
     * usable, so later calls can still add to it.
     */
    private final CompositeSubscription mCompositeSubscription;

    /**
     * The last order returned by onSubmit, or null before one succeeds. postPaymentOrder and
     * paymentOrderByPing read its payouts.oid, so they need onSubmit to have succeeded first.
     */
    public Order mOrder;

    public OrderPresenter(Context context,
                          OrderContract.View orderView,
                          View decorView,
                          OrderDataSource orderDataSource) {
        super(context, decorView);
        mOrderDataSource = orderDataSource;
        mOrderView = orderView;
        mCompositeSubscription = new CompositeSubscription();

        // setPresenter runs before mAccountDataSource is assigned below, so code reached from
        // setPresenter must not call verify or getAccount.
        mOrderView.setPresenter(this);

        mAccountDataSource = AccountRepository.getInstance(AccountRemoteDataSource.getInstance(),
                AccountLocalDataSource.getInstance());

    }

    @Override
    public void subscribe() {
        // mIsRefresh is set only once a Ping charge has been started. It is cleared here, so
        // only the next subscribe() refreshes.
        if (mIsRefresh) {
            mIsRefresh = false;
            Logger.i("Task 开始刷新界面");
            // mIsRefresh is set in paymentOrderByPing just before PingActivity starts, so the view
            // is told to reload on the first subscribe after a charge.
            mOrderView.isRefresh();
        }
    }

    @Override
    public void unsubscribe() {
        // Requests from sendSmsCode and verify are never added to the composite, so they are not
        // cancelled here.
        mCompositeSubscription.clear();
    }

    @Override
    public void getAddressList(final String sid) {
        // The stored address update time is passed on with the request; the data source decides
        // how to use it.
        long updateAt = AppConfig.getInstance().getAddressUpDate();
        // Work runs on a new thread and callbacks run on the main thread, so the view can be
        // touched directly. The other requests in this class follow the same pattern.
        Subscription subscription = mOrderDataSource.getAddresses(updateAt)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AddressList>() {
                    // Each subscriber has its own flag, so onCompleted can tell whether onNext ran
                    // for this request.
                    private boolean mReceived = false;

                    @Override
                    public void onCompleted() {
                        Logger.d("onCompleted");
                        // Runs after onNext as well, but only acts for a stream that ends without
                        // any item.
                        if (!mReceived) {
                            mOrderView.setAddress(null, FIRST_USE_ADDRESS);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                        // Error handling shared by most requests: pass the message to
                        // HttpErrorUtil, then show it in a snackbar on the decor view.
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(AddressList addresses) {
                        mReceived = true;
                        if (addresses.list != null
                                && addresses.list.size() >= 1) {
                            // Stored so that getAddress can match the sid's addresses against the
                            // user's full list; it must be set before getAddress runs.
                            mAllAddress = addresses.list;
                            getAddress(sid);
                        } else {
                            // A null or empty list gets the same FIRST_USE_ADDRESS result as a
                            // stream with no item.
                            mOrderView.setAddress(null, FIRST_USE_ADDRESS);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void getMyCouponList(@NonNull String suid, @NonNull String sid) {
        Subscription subscribe = mOrderDataSource.getMyCouponList(suid, sid)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CouponList>() {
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
                    public void onNext(CouponList couponList) {
                        // The list goes to the view as received, without the null or size check
                        // used for addresses.
                        mOrderView.setMyCouponList(couponList.list);
                    }
                });
        mCompositeSubscription.add(subscribe);
    }

    @Override
    public void sendSmsCode(String mobile, String type) {
        // Fetches the repository again with the same sources as the constructor rather than using
        // mAccountDataSource; the subscription is not kept.
        AccountRepository.getInstance(AccountRemoteDataSource.getInstance(),
                AccountLocalDataSource.getInstance())
                .getSmsCode(mobile, type)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Sms>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(),
                                0);
                    }

                    @Override
                    public void onNext(Sms sms) {

                        mOrderView.showVerifyPop(sms._new);
                    }
                });
    }

    /**
     * Full address list from getAddressList; null until that request delivers a non-empty list.
     */
    private List<Address> mAllAddress;

    @Override
    public void getAddress(String sid) {
        Subscription subscription = mOrderDataSource.getAddressBySid(sid)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AddressList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().
                                make(mDecorView, e.getMessage(), 0);
                    }

                    // Sets HAS_ADDRESS with the current app address if the entry looked at is
                    // that address. Otherwise it sets the first returned entry whose aid is
                    // also in mAllAddress. An empty list ends in NO_MATCH_ADDRESS. mAllAddress
                    // must already be filled, which getAddressList does before calling here.
                    @Override
                    public void onNext(AddressList addressList) {
                        // 开始遍历，判断该地址是否包含当前地址
                        for (int i = 0; i < addressList.list.size(); i++) {
                            // The current-address test comes first for each entry. Example:
                            // entries [A, B], current address B, mAllAddress holding A: entry A is
                            // checked first, matches mAllAddress, and A is set rather than B.
                            if (JiKeApp.mAddress != null && addressList.list.get(i).getAid()
                                    .equals(JiKeApp.mAddress.getAid())) {
                                mOrderView.setAddress(JiKeApp.mAddress, HAS_ADDRESS);
                                return;
                            } else {
                                // Scans the whole stored list for each entry, so work grows with
                                // the product of the two list sizes.
                                for (int j = 0; j < mAllAddress.size(); j++) {
                                    if (mAllAddress.get(j).getAid()
                                            .equals(addressList.list.get(i).getAid())) {
                                        mOrderView.setAddress(mAllAddress.get(j), HAS_ADDRESS);
                                        return;
                                    }
                                }
                            }
                        }
                        // Reached when no entry matched either way, including when the returned
                        // list is empty.
                        mOrderView.setAddress(null, NO_MATCH_ADDRESS);
                    }
                });

        mCompositeSubscription.add(subscription);
    }

    /**
     * Builds a nested request body: a top-level map of totals, discounts, aid and remarks, plus
     * "list" holding one item map with price, count, sid, lt, time and the optional cc and skuId.
     */
    @Override
    public void onSubmit(String aid, String sid, int price, float amount, float amountFinal,
                         String nickname, int lt, String remarks, long time,
                         String skuId, List<HashMap<String, Object>> ccList,
                         int count, ArrayList<String> discount) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("amount", amount);
        param.put("amountFinal", amountFinal);
        // Computed in float. Example: amount 100.0 and amountFinal 80.0 give discountFee 20.0.
        param.put("discountFee", amount - amountFinal);
        if (discount != null && discount.size() > 0) {
            // Each coupon id becomes a map of type "cpn" and that id. Example: ["c1", "c2"] gives
            // two maps. A null or empty list leaves out the key entirely.
            List<HashMap<String, String>> discountParam = new ArrayList<>();
            for (int i = 0; i < discount.size(); i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("type", "cpn");
                map.put("id", discount.get(i));
                discountParam.add(map);
            }
            param.put("discount", discountParam);
        }
        param.put("aid", aid);

        // Null or empty remarks leave out the key rather than sending an empty value.
        if (remarks != null && !remarks.equals("")) {
            param.put("remarks", remarks);
        }

        // Despite its name, this map is a single order item; it is wrapped in a one-element list
        // further down.
        HashMap<String, Object> list = new HashMap<>();
        list.put("price", price);
        list.put("num", count);
        list.put("sid", sid);
        list.put("lt", lt);

        // cc and skuId are added only when non-empty, like discount and remarks above.
        if (ccList != null && ccList.size() > 0) {
            list.put("cc", ccList);
        }

        if (skuId != null && !skuId.equals("")) {
            list.put("skuId", skuId);
        }
        // A time of 0 means none was chosen, so the configured "time_def" is sent instead.
        list.put("time", time == 0 ?
                AppConfig.getInstance().getSeekTime().get("time_def").longValue() : time);

        // The body's "list" always holds exactly this one item.
        List<HashMap<String, Object>> param1 = new ArrayList<>();
        param1.add(list);
        param.put("list", param1);
        Subscription subscribe = mOrderDataSource.postOrder(param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Order>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().
                                make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(Order order) {

                        // Stored before the status check, so the payment methods can read the
                        // order even when no dialog was shown.
                        mOrder = order;
                        // Only status 1 opens the pay dialog; any other status stores the order
                        // and shows nothing.
                        if (order.payouts.status == 1) {
                            double num = MathUtil.calculateAmount(order.payouts.amount);
                            // Example: if calculateAmount returns 1234, num / 100 is 12.34, and
                            // the string "12.34" goes to save2Deci for formatting.
                            String neededPay = MathUtil.save2Deci("" + num / 100);
                            // A null nickname is passed to the dialog as an empty string.
                            if (nickname != null) {
                                mOrderView.showPayDialog(neededPay, nickname);
                            } else {
                                mOrderView.showPayDialog(neededPay, "");
                            }
                        }
                    }
                });
        mCompositeSubscription.add(subscribe);
    }

    @Override
    public void postPaymentOrder(@NonNull String payment, @NonNull String password) {
        // @NonNull is not enforced at runtime, so null and empty are both checked; either one
        // shows a prompt and sends no request.
        if (password == null || "".equals(password)) {
            SnackbarUtil.getInstance().
                    make(mDecorView, "请输入密码", 0);
            return;
        }
        // Needs onSubmit to have stored mOrder; an empty or null payouts.oid stops before any
        // request is made.
        if (mOrder.payouts.oid == null || "".equals(mOrder.payouts.oid)) {
            SnackbarUtil.getInstance().
                    make(mDecorView, "获取订单失败", 0);
            return;
        }
        String Sha256password = Sha256.encrypt(password, "");
        // The hashed string is turned into bytes with the platform default charset and then
        // Base64-encoded by turnBase64 before it is sent.
        byte[] b = Sha256password.getBytes();
        String base64Password = Sha256.turnBase64(b);
        // Payment uses payouts.oid, while the success path reloads by mOrder.oid; these are two
        // separate fields.
        Subscription subscription = mOrderDataSource.postPaymentOrder(mOrder.payouts.oid,
                payment, base64Password)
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
                        // A failed payment opens the view's go dialog rather than a snackbar.
                        mOrderView.showGoDialog();
                    }

                    @Override
                    public void onNext(String s) {
                        // 更新最新界面
                        getDetailOrder(mOrder.oid);
                    }
                });

        mCompositeSubscription.add(subscription);
    }

    @Override
    public void paymentOrderByPing(@NonNull String payment) {
        // Same precondition as postPaymentOrder: onSubmit must have stored an order with a
        // payouts.oid.
        if (mOrder.payouts.oid == null || "".equals(mOrder.payouts.oid)) {
            SnackbarUtil.getInstance().
                    make(mDecorView, "获取订单失败", 0);
            return;
        }
        Subscription subscription = mOrderDataSource.paymentOrderByPing(mOrder.payouts.oid, payment)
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
                        SnackbarUtil.getInstance().
                                make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(Charge charge) {
                        // Set before PingActivity starts, so the next subscribe() asks the view to
                        // refresh.
                        mIsRefresh = true;
                        Logger.i("Task 获取数据成功");
                        mOrderView.setChargeId(charge.metadata.id);
                        // The whole Charge is serialized with Gson and passed to PingActivity as a
                        // JSON string.
                        String c = new Gson().toJson(charge);
                        PingActivity.startPingActivity(mContext, c);
                    }
                });

        mCompositeSubscription.add(subscription);
    }

    @Override
    public void getDetailOrder(@NonNull String id) {
        Subscription subscription = mOrderDataSource.getDetailOrder(id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Order>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Progress is hidden on both error and success, so the indicator never
                        // stays up after this request ends.
                        mOrderView.hideProgress();
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().
                                make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(Order order) {
                        // Called after a successful password payment, and by itself. In both cases
                        // it opens the detail view.
                        mOrderView.hideProgress();
                        mOrderView.openDetailOrder(order);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * These three values are the second argument of setAddress and tell the view which address
     * case applies.
     */
    public static final int FIRST_USE_ADDRESS = 1;   // 表示用户还没有可用地址
    public static final int NO_MATCH_ADDRESS = 2;  // 表示列表中没有和当前地址相匹配的地址
    public static final int HAS_ADDRESS = 3;     // 表示有匹配的地址

    /**
     * Public and set by paymentOrderByPing; subscribe reads it and resets it.
     */
    public boolean mIsRefresh = false;

    @Override
    public void verify(String phone, String verifyCode) {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("addr", 1);
        // The stored address is cleared before the login request is sent, whether or not the login
        // later succeeds.
        UserManager.getInstance().clearAddress();
        final int Verify = 1;
        // The subscription is not added to the composite, so unsubscribe does not cancel a login
        // in progress.
        mAccountDataSource.login(phone, verifyCode, Verify, extras)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Login>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Login login) {
                        // 登录 LeanMessage
                        AVImClientManager.getInstance().open(login.uid, new AVIMClientCallback() {
                            @Override
                            public void done(AVIMClient avimClient, AVIMException e) {
                                if (e == null) {
                                    AVImClientManager.getInstance().setLoginIm(true);
                                } else {
                                    AVImClientManager.getInstance().setLoginIm(false);
                                }
                                OrderPresenter.this.getAccount();
                                mOrderView.onVerifySuccess();
                            }
                        });
                    }
                });
    }

    /**
     * Created in the constructor and used by verify and getAccount.
     */
    private final AccountRepository mAccountDataSource;

    /**
     * Requests the account after a successful verify. The Account that arrives is not used here;
     * only an error reaches the user, as a snackbar.
     */
    private void getAccount() {
        Subscription subscribe = mAccountDataSource.getAccount()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Account>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(),
                                0);
                    }

                    @Override
                    public void onNext(Account account) {
                    }
                });
        mCompositeSubscription.add(subscribe);
    }
}
