/*
 * Drives setting a six-digit payment password. The steps are: load the user and mobile number from
 * UserManager, send an SMS code, verify it, take the password twice, then submit it hashed along
 * with the string the SMS check returned, and finally reload the wallet. Two views share this
 * presenter and are told which step to show next. The fields mProfile, mMobile, mVerif and
 * mFirstInput carry state between steps, so getMyAccount, sendSmsCode, checkSmsCode,
 * checkFirstInput and setPassword must run in that order. Each request's Subscription goes into
 * one CompositeSubscription so unsubscribe can cancel pending work.
 */
package com.landaren.jike.presenter.pay;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.domain.pay.PayRepository;
import com.landaren.jike.domain.pay.data.Wallet;
import com.landaren.jike.handler.encryption.Sha256;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.pay.setpassword.SetPasswordContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.UserManager;
import com.orhanobut.logger.Logger;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SetPasswordPresenter extends BasePresenter implements SetPasswordContract.Presenter {
    private Profile mProfile;
    /**
     * Holds each request started here so that unsubscribe can cancel them together.
     */
    private CompositeSubscription mCompositeSubscription;
    private SetPasswordContract.SetPasswordView mSetpasswordView;
    private PayRepository mPayData;
    /**
     * Mobile number from UserManager, set only in getMyAccount; sendSmsCode, resendSmsCode and
     * checkSmsCode send nothing while it is null.
     */
    private String mMobile;
    private SetPasswordContract.CheckSmsCodeView mCheckSmsCodeView;
    /**
     * String returned by the server once the SMS code is accepted, sent back with the new password
     * in setPassword; null until then.
     */
    private String mVerif;
    /**
     * First of the two password entries, compared with the second in setPassword.
     */
    private  String mFirstInput;


    public SetPasswordPresenter(Context context,View decorView, PayRepository payData,
                                SetPasswordContract.SetPasswordView setpasswordView,SetPasswordContract.CheckSmsCodeView checkSmsCodeView) {
        super(context,decorView);
        mProfile = null;
        mMobile = null;
        mVerif = null;
        mFirstInput = null;
        mPayData = payData;
        mSetpasswordView = setpasswordView;
        mCheckSmsCodeView = checkSmsCodeView;
        mCompositeSubscription = new CompositeSubscription();
        // Both views are given this same instance, so state gathered on the SMS screen is visible
        // when the password screens call back.
        mSetpasswordView.setPresenter(this);
        mCheckSmsCodeView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // In RxJava 1, clear() unsubscribes pending requests but, unlike unsubscribe(), leaves the
        // composite usable, so later calls can still add requests.
        mCompositeSubscription.clear();
    }




    @Override
    public void onBack() {
        // Drops all collected state so a reopened flow has to start again from getMyAccount.
        mProfile = null;
        mVerif = null;
        mMobile = null;
        mFirstInput = null;
        mSetpasswordView.finishView();
    }

    @Override
    public Profile getMyAccount() {
        /**
         * 获取用户信息
         */
       Profile mProProfile = UserManager.getInstance().getUser();
        // Only a found user moves the flow on to SMS verification; otherwise a snackbar is shown
        // and null is returned with no state changed.
        if(mProProfile!=null){
            mProfile = mProProfile;
            mMobile = UserManager.getInstance().getMyMoible();
            mSetpasswordView.startSmsVerif();

        }else{
            SnackbarUtil.getInstance().make(mDecorView,"获取用户信息失败", 0);
            mProProfile = null;
        }
        return mProProfile;
    }

    @Override
    public void sendSmsCode() {
        /**
         * 发送验证码到手机
         */
        if(mProfile != null) {
            // Runs only after getMyAccount has stored a profile; the avatar is shown only when the
            // profile has one.
            String avatar = mProfile.getAvatar();
            if (avatar != null) {
                mCheckSmsCodeView.showAvatar(avatar);

            }
            // The request runs on a new thread and results arrive on the main thread, so the
            // callbacks below may touch views directly.
            if (mMobile != null) {
                /**
                 * 发送验证马
                 */

                Subscription subscription = mPayData.getSmsCode(mMobile,"setpp")
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Stopping the countdown on failure lets the user request a code
                                // again straight away.
                                mCheckSmsCodeView.stopCountDown();
                                HttpErrorUtil.checkoutErrCode(mContext,e.getMessage());
                                Logger.e(e.getMessage());
                                SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                            }

                            @Override
                            public void onNext(String s) {
                                Logger.i("SetPasswordPresenter send sms code");
                                // Masks the middle digits, e.g. 12345678901 becomes 123****8901;
                                // substring(7, 11) needs mMobile to hold at least 11 characters or
                                // it throws StringIndexOutOfBoundsException.
                                String headMobile = mMobile.substring(0, 3);
                                String endMobile = mMobile.substring(7, 11);
                                mCheckSmsCodeView.showIsSendSms("已向你的手机" + headMobile + "****" + endMobile + "发\n送了验证短信");
                                mCheckSmsCodeView.startCountDownN();
                            }
                        });
                // Tracked so unsubscribe cancels the request if the screen is torn down first.
                mCompositeSubscription.add(subscription);
            } else {
                Logger.i("未获取到手机号,请检查数据");
            }

        }
    }

    @Override
    public void resendSmsCode() {
        // Needs only mMobile, not mProfile, and on success just restarts the countdown without
        // showing the avatar or the masked number again.
        if(mMobile!=null){
            Subscription subscription = mPayData.getSmsCode(mMobile,"setpp")
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            mCheckSmsCodeView.stopCountDown();
                            HttpErrorUtil.checkoutErrCode(mContext,e.getMessage());
                            Logger.e(e.getMessage());
                            SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                        }

                        @Override
                        public void onNext(String s) {
                            Logger.i("SetPasswordPresenter resend sms code");
                            mCheckSmsCodeView.startCountDownN();
                        }
                    });
            mCompositeSubscription.add(subscription);
        }else{
            Logger.i("未获取到手机号,请检查数据");
        }
    }

    @Override
    public void checkSmsCode(@NonNull String smsCode) {
        // Empty input is rejected with a prompt; the null test still runs because @NonNull is not
        // enforced at run time.
        if(smsCode!=null&&!"".equals(smsCode)){
            /**
             * 如果数据意外丢失，可以重新获取
             */
            if(mProfile == null ){
                // Restores the profile if it was cleared, but only mMobile decides whether the
                // request is sent; with no mobile the call ends without any message.
                mProfile = UserManager.getInstance().getUser();
            }
            if(mMobile!=null) {

                Subscription subscription = mPayData.checkSmsCode(mMobile, smsCode)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // A rejected code leaves mVerif as it was and tells the view to
                                // show the error.
                                mCheckSmsCodeView.smsCodeError();
                                HttpErrorUtil.checkoutErrCode(mContext,e.getMessage());
                                Logger.e(e.getMessage());
                                SnackbarUtil.getInstance().make(mDecorView,e.getMessage(), 0);
                            }

                            @Override
                            public void onNext(String s) {
                           // The returned string is kept for setPassword, and the view moves on to
                           // the first password entry.
                           mVerif = s;
                                mSetpasswordView.startFirstInput();

                            }
                        });
                mCompositeSubscription.add(subscription);

            }
            }else{
            SnackbarUtil.getInstance().make(mDecorView, "请输入验证码", 0);
        }


    }

    @Override
    public void checkFirstInput(@NonNull String firstInput) {
       // Accepts exactly six digits: 123456 passes, 12a456 fails the pattern and 1234567 fails the
       // length test; a rejected entry leaves any earlier mFirstInput in place.
       if(firstInput==null||firstInput.length()!=6||!firstInput.matches("\\d{6}")){
            Toast.makeText(mContext,"密码格式不对",Toast.LENGTH_SHORT).show();
       }else{
           mFirstInput = firstInput;
           mSetpasswordView.startSecondInput();
       }

    }

    @Override
    public void setPassword(@NonNull String secondPassword) {
        /**
         * 将提交的密码加密后 传入服务器
         */

        if(secondPassword==null||secondPassword.length()!=6||!secondPassword.matches("\\d{6}")){
            Toast.makeText(mContext,"密码格式不对",Toast.LENGTH_SHORT).show();
        }else{
            // Both the SMS check and the first entry must have succeeded, otherwise the attempt
            // fails with a generic message.
            if(mVerif!=null&&mFirstInput!=null) {
                // On a mismatch the stored first entry is kept, so only the second entry needs to
                // be typed again.
                if(mFirstInput.equals(secondPassword)) {
                    // SHA-256 the password, then Base64 the result
                    String  pasword = Sha256.encrypt(secondPassword, "");
                    // The hash string is turned into bytes with the platform default charset
                    // before being encoded.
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
                                        // The flow closes only after the wallet reload succeeds,
                                        // not on this response alone.
                                        getRemoteWallet();
                                    }
                                });
                        mCompositeSubscription.add(subscription);
                    } else {
                        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
                        Logger.e("verif is miss or encrypt fail");
                    }

                } else {
                    Toast.makeText(mContext, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
                Logger.e("verif or firstInput is miss");
            }

        }



    }

    /**
     * Called after the password is set; on success all flow state is cleared and the view
     * finished, while on failure the view stays open with the error shown.
     */
    public void getRemoteWallet() {
        Subscription subscription = mPayData.getWalletFromRemote()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Wallet>() {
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
                    public void onNext(Wallet wallet) {
                        // Same reset as onBack, so a later run must start again from getMyAccount.
                        mProfile = null;
                        mVerif = null;
                        mMobile = null;
                        mFirstInput = null;
                        mSetpasswordView.finishView();
                    }
                });
        mCompositeSubscription.add(subscription);
    }
}
