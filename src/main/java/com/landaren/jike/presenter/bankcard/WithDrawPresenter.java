/*
 * Drives the withdrawal screen. On subscribe it loads the wallet: balance, withdrawal count and
 * whether a payment password is set. The card list comes from getBankCardsWithDraw, which shows
 * the first card as the selected one. openWddWindow checks the typed amount against the configured
 * limits and the balance. After that, onClickPositiveButton either sends the user to set a
 * password or opens the password prompt, and paymentsWithDrawals submits the request. Every
 * network call runs on a new thread, delivers on the main thread and is held in
 * mCompositeSubscription, so unsubscribe drops all pending results at once.
 */
package com.landaren.jike.presenter.bankcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.domain.bankcard.BankCardDataSource;
import com.landaren.jike.domain.bankcard.data.BankCardWithDraw;
import com.landaren.jike.domain.pay.PayDataSource;
import com.landaren.jike.domain.pay.data.Wallet;
import com.landaren.jike.handler.encryption.Sha256;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.bankcard.withdraw.WithDrawActivity;
import com.landaren.jike.ui.bankcard.withdraw.WithDrawContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class WithDrawPresenter extends BasePresenter implements WithDrawContract.Presenter {
    private BankCardDataSource mBankCardDataSource;
    private WithDrawContract.View mWithDrawView;
    private PayDataSource mPayDataSource;
    /**
     * Cleared in unsubscribe. Clearing keeps it usable, so later requests can still be added to
     * it.
     */
    private CompositeSubscription mCompositeSubscription;//网络请求管理
    /**
     * Set only by getBankCardsWithDraw and false until the card list arrives. addOrReplaceBankCard
     * uses it to choose between the card picker and the add-card screen.
     */
    private boolean mHasBankCard;
    /**
     * Held in yuan, derived from the wallet's cent value. It stays 0 until the wallet loads, so
     * every positive amount fails the balance checks before then.
     */
    private double mBalance;//业务钱包余额
    private List<BankCardWithDraw> mCards = new ArrayList<>();
    /**
     * Stays -1 until the wallet loads. onClickPositiveButton acts only on 0 and 1, so a click
     * before loading does nothing.
     */
    private int mPassset = -1;
    /**
     * Passed as text to the confirmation dialog that openWddWindow creates.
     */
    private int mWddCount;//可提现次数
    public WithDrawPresenter(Context context, View decorView,BankCardDataSource bankCardDataSource, PayDataSource payDataSource,WithDrawContract.View withDrawView) {
        super(context, decorView);
        mBankCardDataSource = bankCardDataSource;
        mPayDataSource = payDataSource;
        mWithDrawView = withDrawView;
        mCompositeSubscription = new CompositeSubscription();
        // Registers this presenter with the view so the view can forward user actions here.
        mWithDrawView.setPresenter(this);
    }

    @Override
    public void subscribe() {
        // Only the wallet loads here; the card list is fetched by getBankCardsWithDraw.
        getWalletFromRemote();
    }

    @Override
    public void unsubscribe() {
        // Unsubscribes every pending request so no callback reaches the view after it leaves.
        mCompositeSubscription.clear();
    }

    @Override
    public void onBack() {
        mWithDrawView.finishActivity();
    }

    @Override
    public void getWallet() {

    }

    @Override
    public void getWalletFromRemote() {
        // The wallet attributes to request, sent as one comma-separated string.
        String attr = "trans,banks,wdd";
        //订阅
        Subscription subscription = mPayDataSource.getWalletFromRemote(attr)
                .subscribeOn(Schedulers.newThread())//线程调度
                .observeOn(AndroidSchedulers.mainThread())//线程调度
                .subscribe(new Subscriber<Wallet>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every failure goes through the same three steps: error-code handling, a
                        // log entry and a snackbar with the raw message.
                        HttpErrorUtil.checkoutErrCode(mContext,e.getMessage());
                        Logger.e( e.getMessage() );
                        SnackbarUtil.getInstance().make(mDecorView,e.getMessage(),0);
                    }

                    @Override
                    public void onNext(Wallet wallet) {
                        mPassset = wallet.getPassset();
                        // The balance arrives in cents, e.g. 12345 becomes 123.45 here. The label
                        // instead gets the raw value formatted by MathUtil.
                        mBalance = (double)wallet.getBalance()/100;//余额
                        mWithDrawView.setBlance("￥"+MathUtil.get2PointNumber(wallet.getBalance()));
                        mWddCount = wallet.getWddCt();
                    }
                });
        //添加到管理
        mCompositeSubscription.add( subscription );
    }

    /**
     * 获取可提现的银行卡
     */
    @Override
    public void getBankCardsWithDraw() {
        //订阅
        Subscription subscription = mBankCardDataSource.getBankCardsWithDras("withdraw")
                .subscribeOn(Schedulers.newThread())//线程控制
                .observeOn(AndroidSchedulers.mainThread())//线程控制
                .subscribe(new Subscriber<List<BankCardWithDraw>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpErrorUtil.checkoutErrCode(mContext,e.getMessage());
                        Logger.e( e.getMessage() );
                        SnackbarUtil.getInstance().make(mDecorView,e.getMessage(),0);
                    }

                    @Override
                    public void onNext(List<BankCardWithDraw> bankCardWithDraws) {
                        // Cards are accepted only when the list is non-empty and allCardCanDraw
                        // passes, which tests the first card alone. Otherwise the view switches to
                        // the no-card state and mCards keeps its previous contents.
                        if (bankCardWithDraws != null && bankCardWithDraws.size() > 0 && allCardCanDraw(bankCardWithDraws)) {//有可提现的银行卡
                            mWithDrawView.hasBankCard(true);
                            mHasBankCard = true;
                            // Keeps the server list so addOrReplaceBankCard can hand it to the
                            // card picker.
                            mCards = bankCardWithDraws;
                            //默认选择第一个银行卡
                            BankCardWithDraw bankCardWithDraw = bankCardWithDraws.get(0);
                            mWithDrawView.setBankCardId(bankCardWithDraw.id);
                            mWithDrawView.showBankType();//设置银行类型可见
                            mWithDrawView.setBankIcon(bankCardWithDraw.logo);
                            mWithDrawView.setBankName(bankCardWithDraw.bankname);
                            mWithDrawView.setBankType(getBankType(bankCardWithDraw.type));
                            // Only the trailing digits from cardno_end are shown behind a fixed
                            // mask.
                            mWithDrawView.setBankno("****  ****  ****  " + bankCardWithDraw.cardno_end);
                        }else {//没有,不可提现
                            mWithDrawView.hasBankCard(false);
                            mHasBankCard = false;
                        }
                    }
                });
        //添加到管理
        mCompositeSubscription.add( subscription );
    }


    /**
     * 打开立即开提窗口
     * @param amount
     */
    @Override
    public void openWddWindow(@NonNull String amount) {
        // An empty amount skips all limit checks and only shows the enter-amount message.
        if (amount!=null && !amount.equals("")) {
            double min,max;//最小 最大 提现金额
            try {
                // The limits are stored as cent strings, e.g. a configured 1000 gives a minimum of
                // 10.0. If either fails to parse, the method returns without any message.
                min = Double.parseDouble(AppConfig.getInstance().getWithMin())/100;
                max = Double.parseDouble(AppConfig.getInstance().getWithMax())/100;
            }catch (Exception e){
                return;
            }
            double amountDouble = MathUtil.calculateAmount(amount);//预提现金额
            // The checks run in order: minimum, maximum, then balance. Only the first failing one
            // is reported.
            if (amountDouble < min) {
                SnackbarUtil.getInstance().make(mDecorView, "最小起提金额" + Double.parseDouble(AppConfig.getInstance().getWithMin())/100 + "元",0);
            }else if (amountDouble > max) {
                SnackbarUtil.getInstance().make(mDecorView, "最大起提金额" + Double.parseDouble(AppConfig.getInstance().getWithMax())/100 + "元",0);
            }else if (amountDouble > mBalance) {//余额不足
                SnackbarUtil.getInstance().make(mDecorView, "余额不足",0);
            }else {//立即提现
                // The dialog gets the remaining withdrawal count as text. The request itself is
                // sent later by paymentsWithDrawals, once the password is entered.
                mWithDrawView.create(""+mWddCount);
            }
        }else {
            SnackbarUtil.getInstance().make(mDecorView, "请输入金额",0);
        }
    }

    /**
     * 业务钱包提现
     * @param bankid
     * @param amount
     * @param pass
     */
    @Override
    public void paymentsWithDrawals(@NonNull String bankid, String amount, @NonNull String pass) {
        // Password, amount and bank id are checked in that order, and the first missing one stops
        // the call.
        if (pass==null || "".equals(pass)){
            SnackbarUtil.getInstance().make(mDecorView, "请输入支付密码",0);
            return;
        }
        if (amount==null || "".equals(amount)){
            SnackbarUtil.getInstance().make(mDecorView, "请输入金额",0);
            return;
        }
        if (bankid == null || "".equals(bankid)){
            SnackbarUtil.getInstance().make(mDecorView, "获取银行卡失败",0);
            return;
        }
        double drawAmount = MathUtil.calculateAmount(amount);//提现金额
        // The balance test comes first, so zero passes it whenever mBalance is 0 or more and is
        // then caught by the second branch.
        if (drawAmount > mBalance){
            SnackbarUtil.getInstance().make(mDecorView, "余额不足",0);
        }else if(drawAmount<=0){
            SnackbarUtil.getInstance().make(mDecorView, "请输入正确的金额",0);
        }else {//立即提现
            // Only the hashed, Base64-encoded password goes into the request. The amount is sent
            // in cents, e.g. 123.45 becomes 12345.
            String sha256Pass = Sha256.encrypt(pass, "");
            String base64Pass = Sha256.turnBase64(sha256Pass.getBytes());
            //订阅
            Subscription subscription = mBankCardDataSource.paymentsWithDrawals(bankid, (int) Math.round(drawAmount * 100), base64Pass)
                    .subscribeOn(Schedulers.newThread())//线程调度
                    .observeOn(AndroidSchedulers.mainThread())//线程调度
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the password prompt is closed, so the user returns to the
                            // form.
                            mWithDrawView.closePassword();
                            HttpErrorUtil.checkoutErrCode(mContext,e.getMessage());
                            Logger.e( e.getMessage() );
                            SnackbarUtil.getInstance().make(mDecorView,e.getMessage(),0);
                        }

                        @Override
                        public void onNext(String s) {//提现成功
                            Toast.makeText(JiKeApp.getContext(),"提现成功",Toast.LENGTH_SHORT).show();
                            // The toast uses the application context because the activity finishes
                            // right after it.
                            mWithDrawView.finishActivity();
                        }
                    });
            //添加到管理
            mCompositeSubscription.add( subscription );

        }
    }

    /**
     * 添加或者替换银行卡操作
     */
    @Override
    public void addOrReplaceBankCard() {
        // With accepted cards the user picks among mCards; without them the add-card screen opens.
        if (mHasBankCard)
            mWithDrawView.turnToBankCardsWithDraw(mCards);
        else
            mWithDrawView.startAddCard(true);
    }

    /**
     * 提现全部余额
     */
    @Override
    public void takeOutAllBlance() {
        // A balance of zero or less, including before the wallet loads, shows the
        // insufficient-balance message. Otherwise mBalance, e.g. 123.45, is formatted by
        // MathUtil.save2Deci and put in the amount field.
        if (mBalance <= 0)
            SnackbarUtil.getInstance().make(mDecorView,"余额不足",0);
        else {
            String balanceStr = MathUtil.save2Deci(""+mBalance);
            mWithDrawView.setAmount(balanceStr);
        }
    }

    /**
     * 点击提现弹窗确定按钮事件
     */
    @Override
    public void onClickPositiveButton() {
        // 0 means no payment password is set yet, and 1 means one exists. Other values are
        // ignored.
        if (mPassset==0) {//设置支付密码
            mWithDrawView.turnToSetPassword();
        }else if (mPassset==1) {//显示密码输入框
            mWithDrawView.showPassword();
        }
    }

    /**
     * 跳转到支付管理
     */
    @Override
    public void openPaydManager() {
        mWithDrawView.turnToPayManager();
    }

    /**
     * 回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only WITHDRAW_REQUEST needs RESULT_OK and a "bankcard" extra. The picked card updates the
        // display but not mCards or mHasBankCard.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == WithDrawActivity.WITHDRAW_REQUEST) {
                if (data != null && data.getExtras() != null) {
                    // The picker returns the chosen card as a Parcelable under "bankcard". A
                    // missing card leaves the current display unchanged.
                    BankCardWithDraw bankCardWithDraw = data.getParcelableExtra("bankcard");
                    if (bankCardWithDraw != null) {
                        mWithDrawView.setBankCardId(bankCardWithDraw.id);
                        mWithDrawView.showBankType();
                        mWithDrawView.setBankIcon(bankCardWithDraw.logo);
                        mWithDrawView.setBankName(bankCardWithDraw.bankname);
                        mWithDrawView.setBankType(getBankType(bankCardWithDraw.type));//需要转换
                        mWithDrawView.setBankno("****  ****  ****  " + bankCardWithDraw.cardno_end);
                    }
                }
            }
        }
        // WITHDARW_ADD_CARD reloads the cards whatever the result code.
        if (requestCode == WithDrawActivity.WITHDARW_ADD_CARD) {//从添加银行卡界面返回刷新绑定的银行卡数据
            // Reloading replaces mCards and mHasBankCard with the server's new list.
            getBankCardsWithDraw();
        }
    }

    /**
     * 本地判断银行卡是否提现
     * @param bankCardWithDraws
     * @return
     */
    public boolean allCardCanDraw(List<BankCardWithDraw> bankCardWithDraws) {
        // Only the first card's support flag is tested, and 1 means it accepts withdrawals. The
        // list must be non-empty; getBankCardsWithDraw checks its size before calling.
        return bankCardWithDraws.get(0).support == 1;
    }

    /**
     * 获得银行卡类型
     * @param type
     * @return
     */
    public String getBankType(String type) {
        // Maps "cc" to the credit-card label and "dc" to the debit-card label. Any other code
        // yields an empty string. The switch on a String needs a non-null type.
        String bankType="";
        switch (type) {
            case "cc":
                bankType = "信用卡";
                break;
            case "dc":
                bankType = "储蓄卡";
                break;
            default:
        }
        return bankType;
    }
}
