/*
 * Drives the phone-number-and-SMS-code login screen. The view passes user input in, and each
 * network call goes through the account data source on a new thread, with results delivered on the
 * main thread. Those results switch the view's login button and countdown, show snackbars or
 * navigate. subscribe() begins with checkToken, which signs out any stored session and registers
 * the device as a guest before login is enabled again. A successful login opens the IM client for
 * the returned uid, then either fetches the account or hands off to registration, depending on the
 * _filled flag. Every subscription is held in one CompositeSubscription, which unsubscribe()
 * clears so that pending callbacks stop reaching the view.
 */
package com.landaren.jike.presenter.login;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.google.gson.JsonObject;
import com.landaren.jike.AppConfig;
import com.landaren.jike.domain.NoDataModel;
import com.landaren.jike.domain.account.AccountDataSource;
import com.landaren.jike.domain.account.user.Account;
import com.landaren.jike.domain.account.user.Login;
import com.landaren.jike.domain.account.user.Sms;
import com.landaren.jike.domain.guests.Guests;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.login.LoginContract;
import com.landaren.jike.util.AVImClientManager;
import com.landaren.jike.util.DeviceUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.StringUtil;
import com.landaren.jike.util.UserManager;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class LoginPresenter extends BasePresenter implements LoginContract.Presenter {
    /**
     * The contract view this presenter drives; the constructor registers the presenter on it
     * through setPresenter before any call can arrive.
     */
    private LoginContract.View mLoginView;

    private AccountDataSource mAccountRepository;

    /**
     * Holds every request started here; clear() cancels them all but leaves the composite usable,
     * so requests made after an unsubscribe can still be added and tracked.
     */
    private CompositeSubscription mCompositeSubscription;

    /**
     * decorView is handed to BasePresenter; every snackbar in this class is anchored on the
     * inherited mDecorView.
     */
    public LoginPresenter(Context context, @NonNull LoginContract.View loginView, @NonNull AccountDataSource accountRepository, View decorView) {
        super(context,decorView);
        mLoginView = loginView;
        mAccountRepository = accountRepository;
        mCompositeSubscription = new CompositeSubscription();
        mLoginView.setPresenter(this);
    }

    @Override
    public void subscribe() {
        checkToken();
    }

    @Override
    public void unsubscribe() {
        mCompositeSubscription.clear();
    }

    /**
     * 请求短信验证码
     * 
     * @param mobile 发送验证码的手机号
     */
    @Override
    public void requestSmsCode(String mobile) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("mobile",mobile);
        params.put("type","sign");
        // Requests a code of type "sign" for the number. Success and completion do nothing here;
        // only failure reacts, by marking the countdown ended and showing an error. Because
        // reSendSmsCode acts only when getCountDownEnd() is true, this lets the user ask again at
        // once.
        Subscription subscription = mAccountRepository.getSmsCode(mobile,
                "sign")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Sms>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        mLoginView.setCountDownEnd(true);
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView,"发送失败，稍后再试",0);
                    }

                    @Override
                    public void onNext(Sms o) {
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * 登录成功后请求Account
     */
    public void httpGetAccount() {
        // login calls this when _filled is "1". On an account result, the view opens the named
        // start activity only if a non-empty name was set, and the screen closes either way. On
        // failure the login button is re-enabled so the user can retry, and the raw error message
        // is shown.
        Subscription subscription = mAccountRepository.
                pullAccount()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<Account>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                        mLoginView.setLoginEnable(true);
                        SnackbarUtil.getInstance().make(mDecorView,e.getMessage(),0);
                    }

                    @Override
                    public void onNext(Account account) {
                        String activityName= mLoginView.getStartActivity();
                        if (activityName!=null&&!"".equals(activityName)){
                            mLoginView.loginSuccess(activityName);
                        }
                        mLoginView.finishActivity();
                    }
                });
        mCompositeSubscription.add(subscription);
    }


    @Override
    public void checkToken() {
        // A stored uid means an earlier session exists. Login is disabled and the server session
        // is signed out with its own token; once that has answered, the local user is cleared and
        // the device is registered as a guest, and only a successful guest request enables login
        // again. With no uid nothing changes.
        String uid= AppConfig.getInstance().getUid();
        if (uid!=null){
            mLoginView.setLoginEnable(false);
            sigout();
        }
    }

    /**
     * 用户登录注销
     */
    public void sigout() {
        // The sign-out result is only logged; success or failure, the user is then cleared and the
        // guest registered.
        Subscription subscription=mAccountRepository.sigout().
                subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NoDataModel>() {
                    @Override
                    public void call(NoDataModel noDataModel) {
                        Logger.i("code: " + noDataModel.code);
                        UserManager.getInstance().clearUser();
                        initGuests();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e(throwable.getMessage());
                        UserManager.getInstance().clearUser();
                        initGuests();
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * 向云端更新设备信息
     */
    public void initGuests() {
        // Builds the "device" object from DeviceUtil values, giving a payload shaped like
        // {"device": {"did": ..., "name": ..., ...}}.
        DeviceUtil deviceUtil = DeviceUtil.getInstance();
        JsonObject object = new JsonObject();
        object.addProperty("did", deviceUtil.getDeviceId());
        object.addProperty("name", deviceUtil.getDeviceName());
        object.addProperty("type", deviceUtil.getSystemType());
        object.addProperty("version", deviceUtil.getSystemVersion());
        object.addProperty("model", deviceUtil.getDeviceModel());
        object.addProperty("operator", deviceUtil.getOperator());
        object.addProperty("resolution", deviceUtil.getResolution());
        String installationId = AppConfig.getInstance().getInstallationId();
        // installationId is added only when AppConfig has one, so the key is left out rather than
        // sent as null.
        if (installationId!=null){
            object.addProperty("installationId", installationId);
        }
        HashMap<String,Object> params=new HashMap<>();
        params.put("device",object);
        // onNext is the only path here that enables login after checkToken disabled it. On error,
        // login stays disabled and a failure snackbar is shown.
        Subscription subscription=mAccountRepository.getGuests(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Guests>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView,"用户数据清除失败",0);
                        mLoginView.setLoginEnable(false);
                    }

                    @Override
                    public void onNext(Guests guests) {
                        mLoginView.setLoginEnable(true);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * 启动倒计时
     *
     * @param mobile 发送验证码的手机号
     */
    @Override
    public void sendSmsCode(@NonNull String mobile) {
        // Only validates the number and hands over to the view: a valid number reveals the
        // SMS-code input and starts the view's countdown. This method sends no request itself.
        if (mobile==null)return;
        if (!StringUtil.isMobile(mobile)) {
            SnackbarUtil.getInstance().make(mDecorView,"请输入手机号码!",0);
        } else {
            mLoginView.visibilitySmsView();
            mLoginView.startCountDown(mobile.toString());
        }
    }

    /**
     * 重新发送验证码
     *
     * @param mobile 手机号
     */
    @Override
    public void reSendSmsCode(@NonNull String mobile) {
        if (mobile==null)return;
        // Acts only after the previous countdown has ended. The flag is set to false first so that
        // repeated taps are ignored. It is set back to true when the number is invalid, so the
        // user can correct it and tap again.
        if (mLoginView.getCountDownEnd()) {
            mLoginView.setCountDownEnd(false);
            if (!StringUtil.isMobile(mobile)) {
                mLoginView.setCountDownEnd(true);
                SnackbarUtil.getInstance().make(mDecorView,"请输入手机号码!",0);
            } else {
                mLoginView.startCountDown(mobile);
            }
        }
    }

    /**
     * 登录
     *
     * @param mobile  手机号
     * @param smscode 验证码
     * @param type    类型
     */
    @Override
    public void login(@NonNull String mobile, @NonNull String smscode, @NonNull int type) {
        // Checks run in this order: empty number, malformed number, empty code. Each shows its own
        // message and stops. The button is disabled only once all three pass, and it stays
        // disabled while the request is in flight.
        if ("".equals(mobile)) {
            SnackbarUtil.getInstance().make(mDecorView,"请输入手机号码",0);
            return;
        }
        if (!StringUtil.isMobile(mobile)) {
            SnackbarUtil.getInstance().make(mDecorView,"手机号格式不对",0);
            return;
        }
        if ("".equals(smscode)) {
            SnackbarUtil.getInstance().make(mDecorView,"请输入验证码",0);
            return;
        }
        mLoginView.setLoginEnable(false);
        // The fourth argument to the repository is always null here. On error the button is
        // re-enabled and the error text is shown.
        Subscription subscription = mAccountRepository.login(mobile, smscode, type, null)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Login>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                        mLoginView.setLoginEnable(true);
                        SnackbarUtil.getInstance().make(mDecorView,e.getMessage(),0);
                    }

                    @Override
                    public void onNext(final Login login) {
                        // Opens the IM client for the returned uid without waiting for it. Its
                        // outcome only sets the manager's IM-login flag and does not hold back the
                        // navigation below, which runs immediately.
                        AVImClientManager.getInstance().open(login.uid, new AVIMClientCallback() {
                            @Override
                            public void done(AVIMClient client, AVIMException e) {
                                if (e == null) {
                                    AVImClientManager.getInstance().setLoginIm(true);
                                } else {
                                    AVImClientManager.getInstance().setLoginIm(false);
                                }
                            }
                        });
                        // For "1" the account is fetched before the screen closes. For "0"
                        // registration starts, is passed the same start activity, and this screen
                        // closes. Any other value, including null, takes neither branch, so the
                        // login button stays disabled and the screen stays open.
                        if (login._filled!=null&&"1".equals(login._filled)){
                            httpGetAccount();
                        }else if (login._filled!=null&&"0".equals(login._filled)){
                            mLoginView.startRegister(mLoginView.getStartActivity());
                            mLoginView.finishActivity();
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * 取消登录
     */
    @Override
    public void cancelLogin() {
        // Closes the screen without any request or state change.
        mLoginView.finishActivity();
    }

    @Override
    public void userAgreementClick() {
        mLoginView.startUserAgreement();
    }

    @Override
    public void privacyPolicyClick() {
        mLoginView.startPrivacyPolicy();
    }
}
