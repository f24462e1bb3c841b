/*
 * Hosts the search list screen. On creation it asks for the phone-call permission, reads the
 * search text and keyboard extras from the launching intent, and adds a SeekListFragment built
 * from them unless the container already holds one. LocationUtil's retry flag is on while the
 * screen is resumed and off after pause, and the call-permission outcome is kept in a boolean
 * field.
 */
package com.landaren.jike.ui.seek;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.landaren.jike.R;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.ActivityUtil;
import com.landaren.jike.util.LocationUtil;

public class SeekListActivity extends BaseActivity {
    /**
     * The request code matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_CALL_PHONE = 1;
    /**
     * True once the call permission is known to be granted, set either in checkPermissions or in
     * the result callback.
     */
    private boolean mTelePermissions;
    private SeekListFragment mSeekListFragment;
    /**
     * Extra keys read in onCreate and passed to SeekListFragment.newInstance.
     */
    public static final String SEEK_CONTENT = "seek_content";
    public static final String SEEK_KEYBORAD = "seek_keyborad";

    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        setContentView(R.layout.seek_list_activity);
        checkPermissions();

        String seekContent = null;
        String keyborad = null;
        Intent intent =getIntent();
        if (intent != null) {
            seekContent = intent.getStringExtra(SEEK_CONTENT);
            keyborad = intent.getStringExtra(SEEK_KEYBORAD);
            // A toast appears only when search text was passed, the location permission is held
            // and no location fix has succeeded yet.
            if (seekContent != null && LocationUtil.ismHasPermissions() && !LocationUtil.getInstance().getLocationIsSuccess()) {
                Toast.makeText(mContext, "开始定位", Toast.LENGTH_SHORT).show();
            }
        }
        mFragmentManager = getSupportFragmentManager();
        // A fragment already in the container, for example after the activity is recreated, is
        // reused so that no second copy is added; only a new fragment gets the intent values.
        mSeekListFragment = (SeekListFragment) mFragmentManager.findFragmentById(R.id.seek_list_fragment);
        if (mSeekListFragment == null) {
            mSeekListFragment = SeekListFragment.newInstance(seekContent,keyborad);
            ActivityUtil.addFragmentToActivity(mFragmentManager, mSeekListFragment, R.id.seek_list_fragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retry is on only between onResume and onPause.
        LocationUtil.getInstance().setRetry(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocationUtil.getInstance().setRetry(false);

    }

    public void checkPermissions() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_CALL_PHONE);
        }else {
            mTelePermissions = true;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_CALL_PHONE: {
                // 请求被取消时结果数组为空
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A denied or cancelled request stores false.
                    mTelePermissions = true;
                } else {
                    mTelePermissions = false;
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }
}
