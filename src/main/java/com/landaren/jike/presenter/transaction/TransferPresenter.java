/*
 * Drives a transfer screen. subscribe() fetches the wallet balance, and openTransferView validates
 * the amount and recipient and opens a dialog. The user then pays either from balance
 * (inputPasswordOrSet, then postPaymentsForAccount) or through another channel (otherPay, then
 * getTransferResult). openTransferView stores mUid and the two-decimal mAmount that the later
 * steps read, so it has to run first, and mBalance stays null until the wallet request succeeds.
 * Each network call runs on a new thread, reports back on the main thread, and is tracked in one
 * CompositeSubscription; a finished payment posts an AmountEvent on EventBus and closes the
 * activity.
 */
package com.landaren.jike.presenter.transaction;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.gson.Gson;
import com.landaren.jike.domain.pay.PayRepository;
import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.domain.pay.data.Wallet;
import com.landaren.jike.event.message.AmountEvent;
import com.landaren.jike.handler.encryption.Sha256;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.transfer.TransferContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class TransferPresenter extends BasePresenter implements TransferContract.Presenter {

    private TransferContract.View mTransactionView;

    private CompositeSubscription mCompositeSubscription;

    private PayRepository mPayData;

    /**
     * Recipient id saved by openTransferView and sent as "to" by both payment paths.
     */
    private String mUid;

    /**
     * Amount string rounded to two decimals by openTransferView, then reused by the balance check,
     * the password prompt, the payment maps and the AmountEvent.
     */
    private String mAmount;

    /**
     * Balance text from the wallet request, or null if it has not arrived or the request failed;
     * while it is null, the insufficient-funds check in inputPasswordOrSet is skipped.
     */
    private String mBalance;



    public TransferPresenter(Context mContext, View mDecorView, PayRepository payRepository, TransferContract.View transactionView) {
        super(mContext, mDecorView);
        this.mPayData = payRepository;
        this.mTransactionView = transactionView;
        mCompositeSubscription = new CompositeSubscription();
        mTransactionView.setPresenter(this);
    }

    @Override
    public void subscribe() {
        // The balance is requested as soon as the view subscribes, so it can be known before the
        // user opens the transfer dialog.
        getWalletFromRemoteAtStart();
    }

    @Override
    public void unsubscribe() {
        // clear() cancels every pending request but keeps the composite usable for later calls.
        mCompositeSubscription.clear();
    }

    /**
     * <p>退出此页面
     * */
    @Override
    public void onBack() {
        mTransactionView.finishActivity();
    }

    /**
     * <p>打开输入onionpay 密码支付的dialog界面
     *
     * @param uid         对方id
     * @param amount      支付金额
     * @param nickName    对方名字
     */
    @Override
    public void openTransferView(@NonNull String uid,@NonNull String amount,@NonNull String nickName){
        if(amount==null||"".equals(amount)){
            SnackbarUtil.getInstance().make(mDecorView,"请输入转账金额",0);
            return;
        }
        double tranferAmount = MathUtil.calculateAmount(amount);
        String tranferAmountStr =MathUtil.save2Deci(""+tranferAmount);
        // The checks run in this order: over 10000, then zero or negative, then missing recipient
        // data. The first failure shows a snackbar and returns without touching the saved state.
        if(tranferAmount>10000){
            SnackbarUtil.getInstance().make(mDecorView,"转账不能超过10000",0);
            return;
        }
        if(tranferAmount<=0){
            SnackbarUtil.getInstance().make(mDecorView,"转账不能小于0元",0);
            return;
        }
        if(uid==null||"".equals(uid)||nickName==null||"".equals(nickName)){
            SnackbarUtil.getInstance().make(mDecorView,"获取用户信息失败",0);
            return;
        }
        // mUid and mAmount are only overwritten once every check passes, so a rejected input
        // leaves the previous values in place.
        mUid=uid;
        mAmount=tranferAmountStr;
        mTransactionView.createTransferDialog(uid,tranferAmountStr,nickName,mBalance);
        // The dialog is opened even without a balance, and the view is then told the balance could
        // not be fetched.
        if(mBalance==null){
            mTransactionView.disFindBalance("网络异常,未能查询到余额信息");
        }
    }

    /**
     * <p>关闭转账界面
     * */
    @Override
    public void closeTransferView() {
        mTransactionView.closeTransferDialog();
    }

    /**
     * <p>网络获取钱包信息</p>
     * */
    @Override
    public void getWalletFromRemoteAtStart() {
        Subscription subscription = mPayData.getWalletFromRemote()
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Wallet>() {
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
                    public void onNext(Wallet wallet) {
                        if (wallet != null) {
                            // mBalance is only set when a wallet arrives; an error or a null
                            // wallet leaves it as it was.
                            mBalance =MathUtil.get2PointNumber(wallet.getBalance());
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * <p>输入密码前</p>
     */
    @Override
    public void inputPasswordOrSet() {
        // For example, mBalance "50.00" with mAmount "60.00" fails here: a snackbar is shown and
        // the dialog closes before the password-status request is sent.
        if(mBalance!=null){
            double tranferAmount = MathUtil.calculateAmount(mAmount);
            double balance =MathUtil.calculateAmount(mBalance);
            if(tranferAmount>balance){
                SnackbarUtil.getInstance().make(mDecorView,"余额不足",0);
                mTransactionView.closeTransferDialog();
                return;
            }
        }
        Subscription subscription = mPayData.getPassset()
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
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(String s) {
                        // "0": 未设置支付密码, "1": 已设置支付密码
                        if (s.equals("0")) {
                            // Any reply other than "0" or "1" leaves the dialog as it is.
                            mTransactionView.closeWayAndOpenSet();
                        }else if (s.equals("1")){
                            mTransactionView.closeWayAndOpenPassword(mAmount);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * <p>发送密码</p>
     */
    @Override
    public void postPaymentsForAccount(String pass) {
        // The password view is closed first, even when a check below then rejects the request.
        mTransactionView.closePassword();
        if(pass==null||"".equals(pass)){
            SnackbarUtil.getInstance().make(mDecorView,"请输入密码",0);
            return;
        }
        if(mUid==null||"".equals(mUid)){
            SnackbarUtil.getInstance().make(mDecorView,"没有uid",0);
            return;
        }
        if(mAmount==null||"".equals(mAmount)){
            SnackbarUtil.getInstance().make(mDecorView,"没有amount",0);
            return;
        }
        double amount = MathUtil.calculateAmount(mAmount);
        // The 10000 cap is checked again because mAmount is read from stored state rather than
        // passed in.
        if(amount > 10000){
            SnackbarUtil.getInstance().make(mDecorView,"转账不能超过10000",0);
            return;
        }
        // The password is hashed with Sha256.encrypt and the bytes of that hash are Base64-encoded
        // before going into the map, so the typed text itself is not put in the request.
        String sha256Password = Sha256.encrypt(pass,"");
        String base64Password = Sha256.turnBase64(sha256Password.getBytes());
        HashMap<String,Object> params = new HashMap<>();
        params.put("to",mUid);
        // The amount is sent multiplied by 100 as a double, so 12.5 goes out as 1250.0;
        // getTransferResult reverses this by dividing its reply by 100.
        params.put("amount",amount*100);
        params.put("mode","bal");
        params.put("pass",base64Password);

        Subscription subscription = mPayData.postPaymentsForAccount(params)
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
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(String result) {
                        /**
                         * 告知钱包界面更新余额
                         * */
                        EventBus.getDefault().post(new AmountEvent(mAmount));

                        mTransactionView.finishActivity();
                    }
                });

        mCompositeSubscription.add(subscription);
    }

    /**
     * <p>进入设置密码页面</p>
     * */
    @Override
    public void openSetPassword() {
        mTransactionView.startSetPassword();
    }

    @Override
    public void getTransferResult(@NonNull String id) {
        Subscription subscription = mPayData.getTransferResult(id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the click tag, the stored transfer id and the dialog are all
                        // reset, the same first two resets as on success.
                        mTransactionView.clearClickTag();
                        mTransactionView.clearTransferId();
                        mTransactionView.closeTransferDialog();
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(String s) {
                        mTransactionView.clearClickTag();
                        mTransactionView.clearTransferId();

                        // The reply is scaled back by 100, so "1250" becomes 12.5, which save2Deci
                        // rounds before it is posted to the wallet screen.
                        double amount = MathUtil.calculateAmount(s);
                        String amountStr =MathUtil.save2Deci(""+(amount/100));
                        /**
                         * 告知钱包界面更新余额
                         * */
                        EventBus.getDefault().post(new AmountEvent(amountStr));
                        mTransactionView.finishActivity();
                    }
                });
        mCompositeSubscription.add(subscription);
    }


    /**
     * <p>通过指定渠道支付</p>
     */
    @Override
    public void otherPay(@NonNull String channel) {
        // The same 10000 cap as the balance path applies, but no password or balance check is made
        // for other channels.
        double amount = MathUtil.calculateAmount(mAmount);
        if(amount>10000){
            SnackbarUtil.getInstance().make(mDecorView,"转账不能超过10000",0);
            return;
        }
        HashMap<String,Object> params = new HashMap<>();
        params.put("to",mUid);
        params.put("amount",amount*100);
        params.put("mode",channel);
        Subscription subscription = mPayData.postPaymentsForOther(params)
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
                        String chargeStr = new Gson().toJson(charge);
                        Logger.i("charge:"+chargeStr);
                        // Only a charge with metadata moves on: its metadata id is stored on the
                        // view, and the Gson JSON of the whole charge is passed to turnToPingPage.
                        // Without metadata, nothing happens beyond the log line.
                        if(charge.metadata!=null) {
                            mTransactionView.setTransferId(charge.metadata.id);
                            mTransactionView.turnToPingPage(chargeStr);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }
}
