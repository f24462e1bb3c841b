/*
 * Guide step where the user sets a display name and an optional portrait while the province and
 * city ids are inferred from the device location. initProvider fetches the shared LocationCache
 * and starts a Baidu LocationClient. MyLocationListener writes each new fix into that cache; when
 * mUserProvider.tempUserInfo has no city name, it matches the fix against UserProvider.allArea, or
 * reverse-geocodes through getCityName when the fix lacks a province. The portrait is picked from
 * the gallery, cropped to 512 by 512 and shown in the circle view. submit saves the name and
 * resolved ids, then uploadAvatar uploads any portrait and opens MainActivity.
 */
package com.landaren.jike.ui.activity.guide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.landaren.jike.R;
import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.cache.LocationCache;
import com.landaren.jike.di.ContextManager;
import com.landaren.jike.http.okhttp.OkHttpUtil;
import com.landaren.jike.http.okhttp.UIProgressRequestListener;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.manager.port.IDialogManager;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.GetBaiduAddressDetilResponse;
import com.landaren.jike.provider.UserProvider;
import com.landaren.jike.provider.port.IAddressProvider;
import com.landaren.jike.provider.port.IUserProvider;
import com.landaren.jike.ui.activity.MainActivity;
import com.landaren.jike.ui.fragment.dialog.ProgressDialog;
import com.landaren.jike.util.BitmapUtils;
import android.util.Log;
import com.landaren.jike.domain.geo.Gps;
import com.landaren.jike.util.PositionUtil;
import de.hdodenhof.circleimageview.CircleImageView;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;

public class BasicInfoActivity extends BaseActivity implements IUserProvider, IDialogManager, IAddressProvider {

    private CircleImageView mPortraitIv;
    private EditText mNameEt;

    /**
     * Set only after a crop completes; null means uploadAvatar skips the upload.
     */
    private File mPortraitFile;
    /**
     * Shared by getCityName and submit; each showing replaces the reference, and later callbacks
     * dismiss whichever dialog is current.
     */
    private ProgressDialog mProgressDialog;
    private static final int REQUEST_IMAGE = 0x3e7;
    /**
     * Static, but cleared in initBaidu so each instance starts its duplicate check afresh.
     */
    private static BDLocation lastLocation = null;
    private LocationClient locClient;
    MyLocationListener myListener;
    /**
     * Shared cache from ContextManager; each new fix is stored in it both as the raw BDLocation
     * and as converted GPS coordinates.
     */
    LocationCache locationCache;

    /**
     * Crop output URI returned by startImageCrop in the pick result (request 1) and read back in
     * the crop result (request 2).
     */
    Uri outUri;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_basic_info);
    }

    @Override
    protected void findViews() {
        mNameEt = (EditText) getViewById(R.id.et_content);
        mPortraitIv = (CircleImageView) getViewById(R.id.iv_portrait);
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.rl_add_more).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    protected void initProvider() {
        ContextManager cm = ContextManager.getInstance();
        locationCache = cm.get(LocationCache.class);
        // Runs after locationCache is assigned because the listener writes into it on the first
        // fix.
        initBaidu();
    }

    private void initBaidu() {
        // 定位初始化
        lastLocation = null;
        myListener = new MyLocationListener();
        locClient = new LocationClient(this);
        locClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();

        option.setProdName("avosim");
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for a fix every 1000 ms; the listener stops the client once two consecutive fixes
        // have identical coordinates.
        option.setScanSpan(1000);
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setIgnoreKillProcess(true);

        locClient.setLocOption(option);
        locClient.start();
        // requestLocation is only issued once isStarted confirms the client is running.
        if (locClient != null && locClient.isStarted()) {

            locClient.requestLocation();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the periodic requests if the duplicate check in the listener has not already
        // stopped the client.
        if (locClient != null && locClient.isStarted()) locClient.stop();
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // Null fixes are dropped without touching lastLocation or the cache.
            if (location == null) return;

            if (lastLocation != null) {
                // Exact double comparison: a fix at 30.5, 114.3 followed by another at 30.5, 114.3
                // stops the client, while any change in either coordinate counts as a new fix.
                if (lastLocation.getLatitude() == location.getLatitude()
                        && lastLocation.getLongitude() == location.getLongitude()) {
                    Logger.d(getString(R.string.chat_geoIsSame));
                    locClient.stop();
                    return;
                }
            }
            lastLocation = location;
            // PositionUtil.bd09_To_Gps84 converts the Baidu coordinates; both forms go to
            // locationCache for other readers.
            Gps gps84 = PositionUtil.bd09_To_Gps84(location.getLatitude(), location.getLongitude());
            locationCache.lastLocation = lastLocation;
            locationCache.gps84 = gps84;

            Logger.d("lontitude = " + location.getLongitude() + ",latitude = " + location.getLatitude() + "," + getString(R.string.chat_position) + " = " + lastLocation.getAddrStr());
            Logger.d("lontitude = " + gps84.getWgLon() + ",latitude = " + gps84.getWgLat());

            if (mUserProvider.tempUserInfo != null) {
                // Area lookup runs only while the temporary user info has no city name.
                if (TextUtils.isEmpty(mUserProvider.tempUserInfo.cityName)) {
                    if (UserProvider.allArea != null && lastLocation.getProvince() != null) {
                        // No break: each province whose name is contained in the fix's province
                        // string overwrites the previous match, so the last one in allArea wins;
                        // e.g. a fix province of "Hubei Province" matches an area named "Hubei".
                        for (int i = 0; i < UserProvider.allArea.areas.size(); i++) {
                            if (lastLocation.getProvince().contains(UserProvider.allArea.areas.get(i).provinceName)) {
                                localProvinceId = UserProvider.allArea.areas.get(i).provinceId;
                                localProviceIndex = i;
                            }
                        }
                        // An empty localProvinceId means no province matched, so localProviceIndex
                        // is not used and the city search is skipped.
                        if (!TextUtils.isEmpty(localProvinceId)) {
                            for (int j = 0; j < UserProvider.allArea.areas.get(localProviceIndex).cityList.size(); j++) {
                                // Same containment rule for the city within the matched province's
                                // cityList, again keeping the last match.
                                if (lastLocation.getCity().contains(UserProvider.allArea.areas.get(localProviceIndex).cityList.get(j).cityName)) {
                                    localCityId = UserProvider.allArea.areas.get(localProviceIndex).cityList.get(j).cityId;
                                }
                            }
                        }
                    } else if (UserProvider.allArea != null && lastLocation.getProvince() == null && !mCityNameLoading) {
                        // 获取城市信息
                        getCityName(lastLocation);
                    }

                }
            }
        }
    }

    /**
     * Resolved ids passed to updateUserInfo in submit; the ids stay null, and the index stays 0,
     * until a match is found.
     */
    public String localProvinceId;
    public int localProviceIndex;
    public String localCityId;
    /**
     * Volatile because it is set in getCityName and cleared on the UI thread or directly in the
     * OkHttp response callback. It is read in the location listener.
     */
    private volatile boolean mCityNameLoading;

    public void getCityName(BDLocation bdLocation) {

        mCityNameLoading = true;
        mProgressDialog = mDialogManager.showProgressDialog(this, "");
        // Latitude first: a fix at 30.5, 114.3 is sent as "30.5,114.3".
        String location = bdLocation.getLatitude() + "," + bdLocation.getLongitude();
        // OkHttp calls back off the UI thread, so dialog and toast updates are posted through
        // runOnUiThread.
        mAddressProvider.getBaiduAddressDetil(location, null, null, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        mCityNameLoading = false;
                        Toast.makeText(BasicInfoActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                String data = response.body().string();
                android.util.Log.d("getDicAndStreetMessage", data);
                Gson gson = new Gson();
                final GetBaiduAddressDetilResponse getBaiduAddressDetilResponse = gson.fromJson(data,
                        GetBaiduAddressDetilResponse.class);
                // A non-zero status counts as failure and clears the loading flag, so a later fix
                // can retry.
                if (getBaiduAddressDetilResponse.status != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            mCityNameLoading = false;
                            Toast.makeText(BasicInfoActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();

                        }
                    });

                } else {
                    if (getBaiduAddressDetilResponse.result.addressComponent != null) {
                        String city = getBaiduAddressDetilResponse.result.addressComponent.city;
                        String province = getBaiduAddressDetilResponse.result.addressComponent.province;
                        // Repeats the listener's matching against the geocoded province and city
                        // names, with the same last-match-wins rule.
                        for (int i = 0; i < UserProvider.allArea.areas.size(); i++) {
                            if (province.contains(UserProvider.allArea.areas.get(i).provinceName)) {
                                localProvinceId = UserProvider.allArea.areas.get(i).provinceId;
                                localProviceIndex = i;
                            }
                        }
                        if (!TextUtils.isEmpty(localProvinceId)) {
                            for (int j = 0; j < UserProvider.allArea.areas.get(localProviceIndex).cityList.size(); j++) {
                                if (city.contains(UserProvider.allArea.areas.get(localProviceIndex).cityList.get(j).cityName)) {
                                    localCityId = UserProvider.allArea.areas.get(localProviceIndex).cityList.get(j).cityId;
                                }
                            }
                        }

                        mProgressDialog.dismiss();
                        // Clearing the flag lets a later fix without a province start another
                        // lookup.
                        mCityNameLoading = false;
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                mCityNameLoading = false;
                                Toast.makeText(getApplicationContext(), "获取省市信息失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add_more:
                selectPortrait();

                break;
            case R.id.btn_submit:
                submit();

                break;
        }
    }

    private void selectPortrait() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 1 routes the picked image to the crop branch in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop leaves the previous portrait and outUri untouched.
        if (resultCode == RESULT_OK) {//成功
            switch (requestCode) {
                case 1:
                    Uri uri = data.getData();
                    // Starts a 512 by 512 crop whose result returns under request code 2, with its
                    // output at outUri.
                    outUri = BitmapUtils.startImageCrop(this, uri, 512, 512, 2);
                    break;
                case 2:
                    String path = BitmapUtils.saveCropAvatar(outUri);
                    mPortraitFile = new File(path);
                    // The view's layout height serves as both decode bounds, e.g. a height of 200
                    // px gives a 200 by 200 target.
                    int size = mPortraitIv.getLayoutParams().height;
                    Bitmap bitmap = BitmapUtils.decodeBitmapFromFile(path, size, size);
                    mPortraitIv.setImageBitmap(bitmap);
                    break;
            }
        }
    }

    /**
     * 提交
     */
    private void submit() {
        String name = mNameEt.getText().toString().trim();
        // An empty or whitespace-only name is rejected before any request.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "名称不能为空", Toast.LENGTH_SHORT).show();
        } else {
            mProgressDialog = mDialogManager.showProgressDialog(this, "");
            // localProvinceId and localCityId are sent as they stand, possibly null if location
            // matching has not finished; the dialog stays up until uploadAvatar dismisses it.
            mUserProvider.updateUserInfo(name, 1, 0, null, null, null, localProvinceId, localCityId, new AccessListener() {
                @Override
                public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
                    if ("0".equals(response.code)) {
                        uploadAvatar();
                    } else {
                        Toast.makeText(getApplicationContext(), "服务器异常,请稍后再试", Toast.LENGTH_SHORT).show();
                        mProgressDialog.dismiss();
                    }
                }
            });

        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar() {
        // The portrait is optional; without a cropped file the screen moves on once the profile
        // update has succeeded.
        if (mPortraitFile != null) {
            mUserProvider.uploadAvatar(this, mPortraitFile, new UIProgressRequestListener() {
                @Override
                public void onUIRequestProgress(long current, long total, boolean isDone) {
                    Log.e("progress:", current + "/" + total);
                }
            }, new OkHttpUtil.MyCallBack() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // Even when the upload fails, the user proceeds to MainActivity, since the
                    // name and area were already saved.
                    Toast.makeText(getApplicationContext(), "上传头像失败", Toast.LENGTH_SHORT).show();
                    mProgressDialog.dismiss();
                    startActivity(MainActivity.class);
                    finish();
                }

                @Override
                public void onResponse(String json) {
                    mProgressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                    startActivity(MainActivity.class);
                    finish();
                }
            });
        } else {
            mProgressDialog.dismiss();// 进入主页面之前
            startActivity(MainActivity.class);
            finish();
        }
    }
}
