package com.landaren.jike;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.landaren.jike.di.ContextManager;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.seek.model.Banner;
import com.landaren.jike.handler.message.MessageHandler;
import com.landaren.jike.ui.message.siglechat.AVIMAmountMessage;
import com.landaren.jike.util.UserManager;
import com.landaren.jike.util.fresco.LollipopBitmapMemoryCacheParamsSupplier;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: start-up wiring and the state shared by the whole process.
 */
public class JiKeApp extends Application {
    private static final String LEANCLOUD_APP_ID = "YOUR_LEANCLOUD_APP_ID";
    private static final String LEANCLOUD_APP_KEY = "YOUR_LEANCLOUD_APP_KEY";

    private static JiKeApp mInstance;

    /** Encrypted location sent as the "pin" header; empty until a fix has been encoded. */
    public static String mGlobalGeo = "";
    /** Last address chosen for a search. */
    public static Address mAddress;

    /** The signed-in user (an empty Profile when nobody is signed in). */
    public Profile user;
    /** IM messages received while their conversation was not on screen. */
    public List<AVIMMessage> unReadMessages = new ArrayList<>();
    /** Seek banners from the last seek index. */
    public ArrayList<Banner> banners;
    public boolean mIsVersionUpdate;
    public boolean mIsAddressListActivityRestart;

    /** Release-build switch of the older screens' server (http.Urls); off here. */
    public static boolean isOfficial;
    /** Open screens of the older version (base.BaseActivity), so that a sign-out closes them all. */
    private final List<Activity> mActivities = new ArrayList<>();

    public static JiKeApp getInstance() {
        return mInstance;
    }

    public static Context getContext() {
        return mInstance;
    }

    /** Set before onCreate: the host may create the manifest's receivers first, and they read the settings. */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        Logger.init("JiKe").hideThreadInfo().logLevel(LogLevel.FULL);
        LitePal.initialize(this);
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setBitmapMemoryCacheParamsSupplier(new LollipopBitmapMemoryCacheParamsSupplier(
                        (ActivityManager) getSystemService(ACTIVITY_SERVICE)))
                .build();
        Fresco.initialize(this, config);
        AVOSCloud.initialize(this, LEANCLOUD_APP_ID, LEANCLOUD_APP_KEY);
        ContextManager.init(this);
        AVIMMessageManager.registerMessageHandler(AVIMMessage.class, new MessageHandler());
        AVIMMessageManager.registerAVIMMessageType(AVIMAmountMessage.class);
        user = UserManager.getInstance().getUser();
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public void clearActivity() {
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
        mActivities.clear();
    }
}
