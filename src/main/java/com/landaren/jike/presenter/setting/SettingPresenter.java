/*
 * Handles the settings screen: it opens the about screen and the sign-out dialog, and runs the
 * sign-out flow. Sign-out starts only when a uid is stored. It sends the sign-out request and
 * clears the local user only if that request succeeds, then registers the device as a guest. All
 * requests run on a new thread, call back on the main thread, and are kept in one composite
 * subscription so unsubscribe can cancel them.
 */
package com.landaren.jike.presenter.setting;

import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;
import com.landaren.jike.AppConfig;
import com.landaren.jike.domain.NoDataModel;
import com.landaren.jike.domain.account.AccountDataSource;
import com.landaren.jike.domain.guests.Guests;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.setting.SettingContract;
import com.landaren.jike.util.DeviceUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.UserManager;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SettingPresenter extends BasePresenter implements SettingContract.Presenter {

    private AccountDataSource mSettingRepository;
    private SettingContract.View mSettingView;
    private CompositeSubscription mCompositeSubscription;

    public SettingPresenter(Context context, AccountDataSource settingRepository,
                            SettingContract.View settingView, View decorView){

        super(context,decorView);

        this.mSettingRepository = settingRepository;
        this.mSettingView = settingView;

        mCompositeSubscription = new CompositeSubscription();
        mSettingView.setPresenter(this);
    }


    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe(){
        // Cancels any sign-out or guest request still running, so their callbacks no longer reach
        // the view.
        mCompositeSubscription.clear();
    }

    @Override
    public void sigout() {
        // A null uid means no one is signed in, so no request is sent and a please-log-in-first
        // message is shown instead.
        if(AppConfig.getInstance().getUid() != null){
            Logger.i("sigout uid: " + AppConfig.getInstance().getUid());
            // initGuests starts once the sign-out has answered, so clearUser cannot remove the new
            // guest token. The home screen opens on the guest result whether or not the sign-out
            // request succeeded.
            requestSigout();
        } else {
            SnackbarUtil.getInstance().make(mDecorView,"请先登录",0);
        }
    }

    @Override
    public void aboutClick() {
        mSettingView.startAboutActivity();
    }

    @Override
    public void sureSigout(){
        // Only opens the confirmation dialog; no request is sent from here.
        mSettingView.createSigoutDialog();
    }

    /**
     * Describes this device to the server to get guest credentials. Each property comes from
     * DeviceUtil.
     */
    public void initGuests(){
        DeviceUtil device = DeviceUtil.getInstance();
        JsonObject jo = new JsonObject();
        jo.addProperty("did",device.getDeviceId());
        jo.addProperty("name",device.getDeviceName());
        jo.addProperty("type",device.getSystemType());
        jo.addProperty("version",device.getSystemVersion());
        jo.addProperty("model",device.getDeviceModel());
        jo.addProperty("operator",device.getOperator());
        jo.addProperty("resolution",device.getResolution());
        String inId = AppConfig.getInstance().getInstallationId();
        // installationId is left out of the body entirely when none is stored, rather than being
        // sent as null.
        if (inId != null){
            jo.addProperty("installationId",inId);
        }
        HashMap<String,Object> mHashMap = new HashMap<>();
        // The device properties sit under a single "device" key, so the body has the form
        // {"device": {"did": ..., ...}}.
        mHashMap.put("device",jo);
        Subscription subscription = mSettingRepository.getGuests(mHashMap)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Guests>() {
                    @Override
                    public void onCompleted() {
                        Logger.i("sigout initGuest completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                        // On failure the home screen is not started, so the user stays on the
                        // settings screen.
                        SnackbarUtil.getInstance().make(mDecorView,"用户数据清除失败", 0);
                    }

                    @Override
                    public void onNext(Guests guests) {
                        SnackbarUtil.getInstance().make(mDecorView,"已退出登录", 0);
                        mSettingView.startHomeActivity();
                    }
                });
        mCompositeSubscription.add(subscription);
    }


    public void requestSigout(){
        Subscription subscription = mSettingRepository.sigout()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NoDataModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the local user is kept, because clearUser runs only in
                        // onNext, but the guest request still follows.
                        Logger.d(e.getMessage());
                        initGuests();
                    }

                    @Override
                    public void onNext(NoDataModel noDataModel) {
                        // The local user is cleared before the guest request is sent.
                        UserManager.getInstance().clearUser();
                        initGuests();
                    }
                });
        mCompositeSubscription.add(subscription);
    }

}
