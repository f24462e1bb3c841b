/*
 * Drives changing an existing six-digit payment password. The old password is hashed and checked
 * by the server, and the string it returns is kept in mVerif. The new password is then entered
 * twice and, if both entries match, submitted hashed together with mVerif, after which the wallet
 * is reloaded and the view closed. Because mVerif and mFirstInput carry state between calls,
 * checkOldPassword, checkFirstInput and setPassword must run in that order. Every request is added
 * to one CompositeSubscription that unsubscribe clears.
 */
package com.landaren.jike.presenter.pay;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.landaren.jike.domain.pay.PayRepository;
import com.landaren.jike.domain.pay.data.Wallet;
import com.landaren.jike.handler.encryption.Sha256;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.pay.updatepassword.UpdatePayContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class UpdatePasswordPresenter extends BasePresenter implements UpdatePayContract.Presenter {
    private CompositeSubscription mCompositeSubscription;
    private UpdatePayContract.View mUpdatePasswordView;
    private PayRepository mPayData;
    /**
     * Set only when the server accepts the old password; setPassword refuses to send without it.
     */
    private String mVerif;
    private  String mFirstInput;
    public UpdatePasswordPresenter(Context context,View decorView,PayRepository mPayData, UpdatePayContract.View updatePasswordView) {
        super(context,decorView);
        mVerif = null;
        mFirstInput = null;
        this.mPayData = mPayData;
        this.mUpdatePasswordView = updatePasswordView;
        mCompositeSubscription = new CompositeSubscription();
        mUpdatePasswordView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear() cancels pending requests yet keeps the composite usable for later additions.
        mCompositeSubscription.clear();
    }



    @Override
    public void onBack() {
        // Clearing both fields forces the flow to restart at checkOldPassword.
        mVerif = null;
        mFirstInput = null;
        mUpdatePasswordView.finishView();
    }

    @Override
    public void checkOldPassword(@NonNull String oldPassWord) {
        // Same six-digit rule as new passwords: 654321 passes, while a five-digit or lettered
        // entry is refused locally and no request is sent.
        if(oldPassWord==null||oldPassWord.length()!=6||!oldPassWord.matches("\\d{6}")){
            Toast.makeText(mContext,"密码格式不对",Toast.LENGTH_SHORT).show();
        }else{
            // The old password goes through the same encrypt and turnBase64 steps that setPassword
            // applies to the new one, so the server receives both in one form.
            String  pasword = Sha256.encrypt(oldPassWord, "");
            // Base64 of the SHA-256 result
            String encryPassword = Sha256.turnBase64(pasword.getBytes());
            Subscription subscription = mPayData.checkOldPassword(encryPassword)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            HttpErrorUtil.checkoutErrCode(mContext,e.getMessage());
                            Logger.e(e.getMessage());
                            SnackbarUtil.getInstance().make(mDecorView,e.getMessage(), 0);
                        }

                        @Override
                        public void onNext(String s) {
                            // A failed check leaves mVerif untouched; success stores the server
                            // string and opens the first new-password entry.
                            mVerif = s;
                            mUpdatePasswordView.startFirstInput();
                        }
                    });
            mCompositeSubscription.add(subscription);


        }
    }

    @Override
    public void checkFirstInput(@NonNull String firstInput) {
        if(firstInput==null||firstInput.length()!=6||!firstInput.matches("\\d{6}")){
            Toast.makeText(mContext,"密码格式不对",Toast.LENGTH_SHORT).show();
        }else{
            // Kept until onBack or a finished update; a later valid entry overwrites it.
            mFirstInput = firstInput;
            mUpdatePasswordView.startSecondInput();
        }
    }

    @Override
    public void setPassword(@NonNull String secondPassword) {
        if(secondPassword==null||secondPassword.length()!=6||!secondPassword.matches("\\d{6}")){
            Toast.makeText(mContext,"密码格式不对",Toast.LENGTH_SHORT).show();
        }else{
            // Fails with a generic message unless the old password was accepted and a first entry
            // was stored.
            if(mVerif!=null&&mFirstInput!=null) {
                if(mFirstInput.equals(secondPassword)) {

                    String  pasword = Sha256.encrypt(secondPassword, "");
                    String encryPassword = Sha256.turnBase64(pasword.getBytes());
                    if (encryPassword != null && mVerif != null) {

                        Subscription subscription = mPayData.setPassword(encryPassword, mVerif)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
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
                                        SnackbarUtil.getInstance().make(mDecorView, "设置密码成功", 0);
                                        // The view closes only after the wallet reload returns,
                                        // not on this response alone.
                                        getRemoteWallet();
                                    }
                                });
                        mCompositeSubscription.add(subscription);
                    } else {
                        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
                        Logger.e("verif is miss or encrypt fail");
                    }

                }else{
                    // A mismatch is reported by snackbar and leaves mFirstInput set, so only the
                    // second entry needs repeating.
                    SnackbarUtil.getInstance().make(mDecorView, "两次密码不一样", 0);
                }
            }else{
                Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
                Logger.e("verif or firstInput is miss");
            }

        }

    }

    public void getRemoteWallet() {
        Subscription subscription = mPayData.getWalletFromRemote()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Wallet>() {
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

                        // Only the two password fields need clearing here; on a failed reload the
                        // view stays open showing the error.
                        mVerif = null;
                        mFirstInput = null;
                        mUpdatePasswordView.finishView();
                    }
                });
        mCompositeSubscription.add(subscription);
    }
}
