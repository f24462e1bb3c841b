/*
 * Loads one transaction by its number through the pay repository and fills the detail view,
 * turning numeric codes into display labels. getTransaction runs the request on a new thread and
 * delivers the result on the Android main thread, where onNext pushes each formatted field to the
 * view. The counterpart user id chosen in onNext is kept in mUid, so clickUser only opens a
 * profile after a detail has arrived. Each request's Subscription goes into one
 * CompositeSubscription, which unsubscribe clears.
 */
package com.landaren.jike.presenter.wallet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.landaren.jike.domain.pay.PayRepository;
import com.landaren.jike.domain.pay.data.TransactionDetail;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.wallet.detail.TransctionDetailContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class TransctionDetailPresenter extends BasePresenter implements TransctionDetailContract.Presenter {
    private PayRepository mPayData;
    private TransctionDetailContract.View mTransactionView;
    /**
     * Holds every in-flight request so unsubscribe can cancel them all at once.
     */
    private CompositeSubscription mCompositeSubscription;
    /**
     * Set by each onNext from the income flag; stays null until a detail loads, or when income is
     * neither 0 nor 1.
     */
    private String mUid;

    public TransctionDetailPresenter(Context context, View decorView, @NonNull PayRepository businessData, @NonNull TransctionDetailContract.View transactionView) {
        super(context, decorView);
        this.mPayData = businessData;
        this.mTransactionView = transactionView;
        mCompositeSubscription = new CompositeSubscription();
        // Registers this presenter with the view during construction, so the view must already
        // accept setPresenter when this runs.
        this.mTransactionView.setPresenter(this);
    }


    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear unsubscribes every held request but leaves the composite usable, so later
        // getTransaction calls still register.
        mCompositeSubscription.clear();
    }

    @Override
    public void onBack() {
        mTransactionView.finishActivity();
    }


    @Override
    public void getTransaction(@NonNull String no) {
        // A null or empty number sends no request and leaves the view unchanged.
        if (no == null || "".equals(no)) return;

        // Work runs on a fresh thread; results come back on the main thread because the callbacks
        // below touch the view directly.
        Subscription subscribe = mPayData.getTransactionDetail(no)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TransactionDetail>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The raw error message goes to the error-code handler, the log and a
                        // snackbar on the decor view; the layout is not shown on failure.
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);

                    }

                    @Override
                    public void onNext(TransactionDetail transactionDetail) {

                        // A null detail is ignored, so the layout stays hidden.
                        if (transactionDetail != null) {
                            mTransactionView.showLayout();
                            // With no mode the pay-way row is hidden rather than labelled; a
                            // non-null but unrecognised mode shows the fallback label from
                            // whichMode.
                            if (transactionDetail.mode != null) {
                                String payway = whichMode(transactionDetail.mode);
                                mTransactionView.showPayway(true, payway);
                            } else {
                                mTransactionView.showPayway(false, null);
                            }
                            String amount = MathUtil.get2PointNumber(transactionDetail.amount);
                            String type = whichType(transactionDetail.type);
                            String status = whichStatus(transactionDetail.status);
                            String createTime = formatTime(transactionDetail.createdAt);
                            String transation_no = transactionDetail.no;
                            // Computed before the user block, so clickUser can work even when the
                            // user object is absent.
                            mUid = getUid(transactionDetail.income, transactionDetail.payeeId, transactionDetail.payerId);
                            mTransactionView.showAmount(amount);
                            TransactionDetail.UserBean userBean = transactionDetail.user;
                            // Without a user object the user area, avatar and nickname are left
                            // untouched.
                            if (userBean != null) {
                                mTransactionView.showUser();
                                mTransactionView.showAvatar(userBean.avatar);
                                mTransactionView.showNickName(userBean.nickname);
                            }
                            mTransactionView.showType(type);
                            mTransactionView.showState(status);
                            mTransactionView.showCreateTime(createTime);
                            mTransactionView.showNumber(transation_no);

                            // Fee, discount and final amount rows are filled only for type 2;
                            // other types show just the common fields above.
                            if (transactionDetail.type == 2) {
                                // The integer fee is divided by 100.0 before formatting, e.g. 150
                                // becomes 1.5.
                                double fee = transactionDetail.handlingFee / 100.0;
                                String feeStr = MathUtil.save2Deci(fee + "");
                                // Trailing zeros and then a bare trailing point are cut, so a
                                // formatted "1.50" shows as "1.5" and "2.00" ends as "2".
                                while (feeStr.endsWith("0")) {
                                    feeStr = feeStr.substring(0, feeStr.length() - 1);
                                }
                                if (feeStr.endsWith(".")) {
                                    feeStr = feeStr.substring(0, feeStr.length() - 1);
                                }


                                mTransactionView.showHandlingFee(feeStr);
                                double k = transactionDetail.discountFee / 100.0;
                                // The discount row is filled only when the value from
                                // calculateAmount is positive; a zero discount leaves it
                                // untouched.
                                k = MathUtil.calculateAmount(k + "");
                                if (k > 0) {
                                    String d = MathUtil.save2Deci(k + "");
                                    mTransactionView.showDiscountFee(d);
                                }

                                // Computed on the raw integers before formatting, e.g. amount
                                // 10000, fee 150 and discount 50 give 9900, then formatted the
                                // same way as the amount.
                                int finishAmount = transactionDetail.amount - transactionDetail.handlingFee + transactionDetail.discountFee;
                                String finishAmountStr = MathUtil.get2PointNumber(finishAmount);
                                mTransactionView.showFinishAmount(finishAmountStr);
                            }
                        }
                    }
                });
        mCompositeSubscription.add(subscribe);
    }

    @Override
    public void clickUser() {
        // Does nothing until a detail with income 0 or 1 has loaded.
        if (mUid != null)
            mTransactionView.startPersonCenter(mUid);
    }

    /**
     * 交易类型
     * --1充值
     * --2提现
     * --3退款
     * --4在线支付
     * --5即时转帐
     * --6系统扣转
     */
    public String whichType(int type) {
        // Codes outside 1 to 6 map to the unknown-type label rather than failing.
        String txnType;
        switch (type) {
            case 1:
                txnType = "充值";
                break;
            case 2:
                txnType = "提现";
                break;
            case 3:
                txnType = "退款";
                break;
            case 4:
                txnType = "在线支付";
                break;
            case 5:
                txnType = "即时转帐";
                break;
            case 6:
                txnType = "系统扣转";
                break;
            default:

                txnType = "未知类型";
                break;
        }
        return txnType;
    }

    /**
     * Picks whose profile the user button opens: income 0 yields the payee id, income 1 the payer
     * id, and any other value null, which makes clickUser a no-op.
     */
    public String getUid(int income, String payeeId, String payerId) {
        String uid = null;
        switch (income) {
            case 0:
                uid = payeeId;
                break;
            case 1:
                uid = payerId;
                break;
        }

        return uid;
    }


    /**
     * Status codes 1 to 3 map to fixed labels; any other code gets the unknown-status label.
     */
    public String whichStatus(int status) {
        String status_str;
        switch (status) {
            case 1:
                status_str = "处理中";
                break;
            case 2:
                status_str = "交易成功";
                break;
            case 3:
                status_str = "交易失败";
                break;
            default:

                status_str = "未知状态";
                break;
        }
        return status_str;
    }

    /**
     * A null mode would throw NullPointerException in the String switch; onNext only calls this
     * with a non-null mode, and unknown strings get the fallback label.
     */
    public String whichMode(String mode) {
        String txnMode;
        switch (mode) {
            case "bal":
                txnMode = "账户余额";
                break;
            case "alipay":
                txnMode = "支付宝";
                break;
            case "wx":
                txnMode = "微信支付";
                break;
            default:

                txnMode = "未知支付方式";
                break;
        }
        return txnMode;
    }

    /**
     * Treats time as epoch milliseconds, as java.util.Date does, and formats in the default time
     * zone; a new formatter per call means no SimpleDateFormat instance is shared between calls.
     */
    public String formatTime(long time) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sf.format(new Date(time));
    }
}
