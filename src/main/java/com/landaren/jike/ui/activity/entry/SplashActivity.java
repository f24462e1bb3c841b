/*
 * Splash screen: requests the area list with this activity as listener, and its own onResponse
 * ignores the reply. After 1.5 seconds on a worker thread it routes to MainActivity. With a stored
 * user id it first initializes PushManager and waits for InitChatUserInfoWhenCacheLogin to call
 * back before opening the main screen.
 */
package com.landaren.jike.ui.activity.entry;

import android.os.Bundle;
import android.os.SystemClock;

import com.android.volley.VolleyError;
import com.landaren.jike.JiKeApp;
import com.avoscloud.chat.service.PushManager;
import com.landaren.jike.R;
import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.provider.port.IUserProvider;
import com.landaren.jike.ui.activity.MainActivity;

public class SplashActivity extends BaseActivity implements AccessListener, IUserProvider {

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);
        mUserProvider.getAllArea(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sleeping on a separate thread keeps the UI thread free while the splash is
                // shown.
                SystemClock.sleep(1500);
                // A user id of -1 is treated as no cached login, so the push and chat setup are
                // skipped.
                if (mUserProvider.getUserId() == -1) {
                    startActivity(MainActivity.class);
                    finish();
                } else {

                    PushManager.getInstance().init(JiKeApp.getInstance());
                    mUserProvider.InitChatUserInfoWhenCacheLogin(new AccessListener() {
                        @Override
                        public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
                            // Runs whatever the response, so a failed chat setup still reaches
                            // MainActivity.
                            startActivity(MainActivity.class);
                            finish();
                        }
                    });

                }

            }
        }).start();
    }

    /**
     * Left empty so Back cannot leave the splash before routing finishes.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {

    }

}
