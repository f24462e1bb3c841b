/*
 * Runs the launch screen: it hides the system bars, asks for phone-state permission, checks stored
 * login data against the local database, and then runs a chain of asynchronous steps that ends by
 * opening the home or registration screen. The chain is strictly ordered: fetching the config
 * leads to refreshToken, then initApp saves the push installation, then either initGuests or
 * patchInstallationId runs, and startApp is last. Every stage hands off to the next one on both
 * success and error, so a network failure never stops the chain. In parallel, initIm opens the IM
 * session for a saved uid and loads stored messages into the app-wide unread list.
 */
package com.landaren.jike;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.google.gson.JsonObject;
import com.landaren.jike.domain.account.AccountRepository;
import com.landaren.jike.domain.account.local.AccountLocalDataSource;
import com.landaren.jike.domain.account.remote.AccountRemoteDataSource;
import com.landaren.jike.domain.account.user.Account;
import com.landaren.jike.domain.account.user.Login;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.domain.app.ConfigRepository;
import com.landaren.jike.domain.app.local.ConfigLocalDataSource;
import com.landaren.jike.domain.app.model.Config;
import com.landaren.jike.domain.app.remote.ConfigRemoteDataSource;
import com.landaren.jike.domain.guests.Guests;
import com.landaren.jike.domain.message.model.Message;
import com.landaren.jike.ui.home.HomeActivity;
import com.landaren.jike.ui.register.RegisterActivity;
import com.landaren.jike.util.AVImClientManager;
import com.landaren.jike.util.DeviceUtil;
import com.landaren.jike.util.LocationUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.ThreadExecutor;
import com.landaren.jike.util.UserManager;
import com.orhanobut.logger.Logger;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.exceptions.DataSupportException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 应用引导页
 */

public class StartActivity extends Activity {
    /**
     * Request code passed to requestPermissions for the READ_PHONE_STATE request.
     */
    private static final int MY_PERMISSIONS_PHONE_STATE = 0;

    /**
     * Window decor view, kept by setFullScreen so that initGuests can anchor its error snackbar to
     * it.
     */
    private View decorView;

    /**
     * Set in initData. Because onDestroy clears the subscription set created there, initData must
     * run before the activity can be destroyed.
     */
    private AppConfig mAppConfig;
    private ConfigRepository mConfigRepository;
    private AccountRepository mAccountRepository;
    private CompositeSubscription mCompositeSubscription;
    private JiKeApp mApp;
    /**
     * Same as this. startApp reads the package name through it from inside its anonymous
     * runnables.
     */
    private StartActivity mActivity;
    /**
     * Written on the single-thread executor inside initIm and read only within that same task.
     */
    private List<Message> mMessages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flags are set before the layout is inflated so the start screen is drawn with no status
        // or navigation bar from the start.
        setFullScreen();
        setContentView(R.layout.start_activity);
        //权限
        checkPermissions();
        //数据初始化
        UmengUpdateAgent.update(this);
        // Must run before initData and initIm, because it may clear the user that both of them
        // read the uid from.
        checkDirtyData();
        // Creates the repositories and the subscription set, then starts the config → token →
        // installation → start chain.
        initData();
        //登录im
        initIm();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes the config and guest requests held in the set, so their callbacks do not
        // run after the activity is gone.
        mCompositeSubscription.clear();
    }


    /**
     * 设置全屏显示
     */
    public void setFullScreen() {
        decorView = getWindow().getDecorView();
        // Both flags are combined with OR into one bitmask. Hiding navigation together with
        // fullscreen removes both system bars.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * 数据检查
     */
    public void checkDirtyData() {
        // A uid may be saved in preferences while the database has no matching Account row. In
        // that case the saved user is cleared, which prevents later steps from using a
        // half-missing login.
        String uid = AppConfig.getInstance().getUid();
        if (uid != null) {
            // LitePal query with "uid=?" bound to the saved uid. An empty list means there is no
            // local account for it.
            List<Account> localAccount = DataSupport.where("uid=?", uid).find(Account.class);
            if (localAccount == null || localAccount.size() == 0) {
                UserManager.getInstance().clearUser();
            }
        }
    }

    /**
     * 数据初始化
     */
    public void initData() {
        mActivity = this;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen metrics are stored once here for the shared metric helper to use later.
        MetricUtil.getInstance().initMetric(metrics);

        mApp = JiKeApp.getInstance();
        mAppConfig = AppConfig.getInstance();
        mConfigRepository = ConfigRepository.getInstance(ConfigRemoteDataSource.getInstance(), ConfigLocalDataSource.getInstance());
        mAccountRepository = AccountRepository.getInstance(AccountRemoteDataSource.getInstance(), AccountLocalDataSource.getInstance());
        mCompositeSubscription = new CompositeSubscription();

        // The last config update time is passed on. getAppConfig may replace it with 0.
        long updateAt = mAppConfig.getUpDateAt();
        getAppConfig(updateAt);
    }


    /**
     * 连接IM
     */

    public void initIm() {
        String uid = AppConfig.getInstance().getUid();
        // Without a saved uid, neither the IM session nor the message load is started.
        if (uid != null) {
           AVImClientManager.getInstance().open(AppConfig.getInstance().getUid(), new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                    if (null == e) {
                        // Only the outcome is recorded. Other code can check the flag to learn
                        // whether the IM login succeeded.
                        AVImClientManager.getInstance().setLoginIm(true);
                    } else {
                        AVImClientManager.getInstance().setLoginIm(false);
                    }
                }
            });

            // Stored messages are reloaded only when the app-wide unread list is null or empty, so
            // a list that already has entries is never filled twice.
            if (JiKeApp.getInstance().unReadMessages == null || JiKeApp.getInstance().unReadMessages.size() <= 0) {
                // The database read and conversion run on the single-thread executor, keeping them
                // off the main thread.
                ThreadExecutor.getInstance().sigleExcution.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mMessages = DataSupport.findAll(Message.class);
                            if (mMessages != null && mMessages.size() > 0) {
                                List<AVIMMessage> messages = new ArrayList<>();
                                // Each stored Message row becomes one AVIMMessage carrying the
                                // same conversation, id, sender, content and both timestamps. For
                                // example, three rows produce three objects added in row order.
                                for (Message message : mMessages) {
                                    AVIMMessage avimMessage = new AVIMMessage();
                                    avimMessage.setConversationId(message.getConversationId());
                                    avimMessage.setMessageId(message.getMessageId());
                                    avimMessage.setFrom(message.getMessaegFrom());
                                    avimMessage.setContent(message.getContent());
                                    avimMessage.setTimestamp(message.getTimestamp());
                                    avimMessage.setReceiptTimestamp(message.getReceiptTimestamp());
                                    messages.add(avimMessage);

                                }
                                JiKeApp.getInstance().unReadMessages.addAll(messages);
                            }
                        } catch (DataSupportException e) {
                            // A LitePal failure is logged and the unread list stays as it was, so
                            // launching goes on.
                            Log.i("StartActivity", e.toString());
                        }
                    }
                });

            }
        }


    }


    /**
     * 获取基础配置信息
     *
     * @param uat 配置信息的更新时间
     */
    public void getAppConfig(long uat) {
        // Marks geolocation as not yet obtained before the config is fetched.
        LocationUtil.getInstance().setHasGeo(false);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // After an app upgrade the installed version name differs from the saved one. The
            // stored time is then replaced by 0 and the update flag is raised; startApp clears the
            // flag only on its home-screen path.
            if (!versionName.equals(AppConfig.getInstance().getSavedVersionName())) {
                // 更新配置信息
                uat = 0L;
                JiKeApp.getInstance().mIsVersionUpdate = true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, uat keeps its stored value and the version flag is left
            // alone.
            e.printStackTrace();
        }

        // The request runs on a new thread and its result is delivered on the main thread. The
        // emitted Config is ignored here.
        Subscription subscription = mConfigRepository.getAppConfig(uat)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Config>() {
                    @Override
                    public void onCompleted() {
                        // refreshToken runs after both completion and error, so a failed config
                        // fetch still continues the chain.
                        refreshToken();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.v(e.getMessage());
                        refreshToken();
                    }

                    @Override
                    public void onNext(Config result) {
                    }
                });
        mCompositeSubscription.add(subscription);
    }


    /**
     * 更新登录凭证
     */
    public void refreshToken() {
        String uid_str = AppConfig.getInstance().getUid();

        // getExp must return a numeric string. Long.parseLong throws NumberFormatException on null
        // or non-digits, and that would break the chain at this point.
        String exp_str = AppConfig.getInstance().getExp();
        long exp = Long.parseLong(exp_str);
        // The current epoch time in seconds plus 43200 seconds (12 hours). A token is renewed if
        // it expires within the next 12 hours. Example: now is 1,000,000 s, so timeNow is
        // 1,043,200; an exp of 1,040,000 is smaller and triggers a refresh.
        long timeNow = System.currentTimeMillis() / 1000 + 43200;//12小时时间戳
        if (exp < timeNow && uid_str != null) {
            mAccountRepository.refreshToken()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Login>() {
                        @Override
                        public void onCompleted() {
                            // initApp follows both completion and error, so a failed refresh does
                            // not block launching.
                            initApp();
                        }

                        @Override
                        public void onError(Throwable e) {
                            initApp();
                        }

                        @Override
                        public void onNext(Login login) {
                        }
                    });
        } else {
            initApp();
        }
    }

    /**
     * 应用数据初始化
     */
    public void initApp() {

        // The push installation is saved before any account call, because both later branches need
        // its installation id.
        AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    final String installationId = AVInstallation.getCurrentInstallation().getInstallationId();
                    // The id is saved in config before branching, so it is stored whether the
                    // guest or the patch path runs.
                    mAppConfig.saveConfig("installation_id", installationId);
                    // A null token means no login credential exists. A guest account is created
                    // first, and its success then patches the id.
                    if (mAppConfig.getToken() == null) {
                        initGuests(installationId);
                    } else {
                        patchInstallationId(installationId);
                    }
                } else {
                    // On failure a log entry is written and the chain goes on to startApp.
                    Logger.e("保存installation失败");
                    // Skips the account calls completely and goes straight to launching.
                    startApp();
                }
            }
        });

    }

    /**
     * Sends the installation id to the account service as a single-entry map. startApp is reached
     * only through onNext or onError, so a stream that completes without a value leaves this
     * screen open.
     */
    private void patchInstallationId(String installationId) {
        HashMap<String, String> pair = new HashMap<>();
        pair.put("installationId", installationId);
        mAccountRepository.patchInstallationid(pair)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        // Nothing to do
                    }

                    @Override
                    public void onError(Throwable e) {
                        startApp();
                    }

                    @Override
                    public void onNext(String s) {
                        startApp();
                    }
                });
    }

    /**
     * 创建guests
     *
     * @param installationId
     */
    public void initGuests(final String installationId) {
        // Device details go into a nested JSON object under the "device" key. The installationId
        // key is added only when the id is not null.
        LocationUtil.getInstance().setHasGeo(false);
        DeviceUtil deviceUtil = DeviceUtil.getInstance();
        JsonObject deviceInfo = new JsonObject();
        deviceInfo.addProperty("did", deviceUtil.getDeviceId());
        deviceInfo.addProperty("name", deviceUtil.getDeviceName());
        deviceInfo.addProperty("type", deviceUtil.getSystemType());
        deviceInfo.addProperty("version", deviceUtil.getSystemVersion());
        deviceInfo.addProperty("model", deviceUtil.getDeviceModel());
        deviceInfo.addProperty("operator", deviceUtil.getOperator());
        deviceInfo.addProperty("resolution", deviceUtil.getResolution());

        HashMap<String, Object> pair = new HashMap<>();
        pair.put("device", deviceInfo);
        if (installationId != null) {
            pair.put("installationId", installationId);
        }
        Subscription subscription = mAccountRepository.getGuests(pair)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Guests>() {
                    @Override
                    public void onCompleted() {
                        //Nothing to do
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A guest creation error is shown in a snackbar over decorView, and the
                        // chain goes on to startApp.
                        Logger.e(e.getMessage());
                        // A duration of 0 is passed to the snackbar helper. The error message is
                        // shown over the decor view just before the activity moves on.
                        SnackbarUtil.getInstance().make(decorView, e.getMessage(), 0);
                        startApp();
                    }

                    @Override
                    public void onNext(Guests guests) {
                        // A created guest is followed by patching the installation id, which then
                        // leads to startApp.
                        patchInstallationId(installationId);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * 启动app
     */
    public void startApp() {

        // The handler is bound to the looper of the calling thread, which is the main thread here
        // because every caller runs in a main-thread callback. The posted task then moves all the
        // work onto the single-thread executor.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                ThreadExecutor.getInstance().sigleExcution.execute(new Runnable() {
                    @Override
                    public void run() {
                        //获取当前版本号
                        AppConfig.getInstance().getSavedVersionName();
                        String versionName = "";
                        try {
                            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        String uid = AppConfig.getInstance().getUid();
                        if (uid != null) {
                            // A saved uid with no local Profile row counts as lost data.
                            // Registration is opened instead of the home screen, and
                            // HomeActivity's full class name is passed as "activity_name".
                            List<Profile> profiles = DataSupport.where("uid=?", uid).find(Profile.class);
                            if (profiles == null || profiles.size() == 0) {
                                //数据丢失
                                String activityName = new ComponentName(mActivity.getPackageName(), HomeActivity.class.getName()).getClassName(); //获取欲跳转的activity的类名，需要加上包名
                                Intent intent = new Intent(StartActivity.this, RegisterActivity.class);
                                intent.putExtra("activity_name", activityName);
                                startActivity(intent);
                                // This path returns before the version name is saved, so the
                                // update flag stays true.
                                finish();
                                return;
                            }
                        }
                        Object[] seekHints;
                        try {
                            // Splits the saved hints on commas, for example "a,b" becomes
                            // ["a","b"]. Any exception here, such as a null value, falls back to
                            // the three built-in hints.
                            seekHints = AppConfig.getInstance().getSeekHints().split(",");
                        } catch (Exception e) {
                            seekHints = new Object[]{"What's Up？", "需要找谁帮忙", "需要什么服务？"};
                        }
                        Intent intent = new Intent(StartActivity.this, HomeActivity.class);
                        intent.putExtra("seek_hints", seekHints);
                        startActivity(intent);
                        // The current version name is saved only after the home screen starts, so
                        // the next launch sees no version change and keeps its stored update time.
                        AppConfig.getInstance().saveVersionName(versionName);
                        JiKeApp.getInstance().mIsVersionUpdate = false;

                        finish();
                    }
                });
            }
        });

    }

    /**
     * 检查权限
     */
    public void checkPermissions() {
        // The request is made only when READ_PHONE_STATE is not already granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {

                // Shown only when the system reports that the user denied this permission before.
                // The request is still made right afterwards.
                Toast.makeText(this, "Please grant the permission this time", Toast.LENGTH_LONG).show();
            }

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_PHONE_STATE);
        }
    }
}
