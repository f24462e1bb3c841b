/*
 * Collects a new user's portrait, name, company, title and gender, and while the form is open
 * tracks the device's location to find a province id and city id for the profile. initProvider
 * starts the Baidu location client. Each new fix is stored in the shared LocationCache and matched
 * against the user provider's area list. A fix without a province is first resolved by a
 * reverse-geocoding request in getCityName. The portrait comes from a gallery pick (request 1) and
 * then a crop (request 2). Submitting sends the profile through updateUserInfo, then uploads the
 * portrait and opens ServiceNewActivity.
 */
package com.landaren.jike.ui.activity.guide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.landaren.jike.base.CommonAdapter;
import com.landaren.jike.base.ViewHolder;
import com.landaren.jike.cache.LocationCache;
import com.landaren.jike.di.ContextManager;
import com.landaren.jike.http.okhttp.OkHttpUtil;
import com.landaren.jike.http.okhttp.UIProgressRequestListener;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.manager.port.IDialogManager;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.GetBaiduAddressDetilResponse;
import com.landaren.jike.provider.port.IAddressProvider;
import com.landaren.jike.provider.port.IUserProvider;
import com.landaren.jike.ui.fragment.dialog.ProgressDialog;
import com.landaren.jike.util.BitmapUtils;
import com.landaren.jike.domain.geo.Gps;
import com.landaren.jike.util.PositionUtil;
import com.landaren.jike.ui.activity.service.ServiceNewActivity;
import de.hdodenhof.circleimageview.CircleImageView;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CompleteInfoActivity extends BaseActivity implements IUserProvider, IDialogManager, IAddressProvider {

    private static final int REQUEST_IMAGE = 999;
    /**
     * Static, but cleared in initBaidu so each instance starts its duplicate check afresh.
     */
    private static BDLocation lastLocation = null;
    /**
     * Crop output URI returned by startImageCrop when the pick result arrives, and read back when
     * the crop result (request 2) arrives.
     */
    Uri tempUri;

    private ProgressDialog mProgressDialog;
    /**
     * True while a reverse-geocoding request is in flight; both callbacks of that request clear
     * it.
     */
    private boolean mCityNameLoading;
    private CircleImageView mPortraitIv;
    private EditText mNameEt;
    private EditText mCompanyEt;
    private EditText mPersonTitleEt;
    /**
     * Stays null until a cropped image has been saved; submit refuses to send anything while it is
     * null.
     */
    private File mPortraitFile;
    private Spinner mSpinner;
    private List<String> mStringList;
    /**
     * Spinner position used directly as the gender code: 0 is the placeholder entry, so only 1 and
     * 2 pass the check in submit.
     */
    private int mGender;
    MyLocationListener myListener;
    private LocationClient locClient;
    LocationCache locationCache;
    /**
     * Filled by the area matching only. If no province or city matches, it stays null and is sent
     * as null in updateUserInfo.
     */
    public String localCityId;
    /**
     * Index into allArea.areas of the matched province; it is only meaningful once localProvinceId
     * has been set.
     */
    public int localProviceIndex;
    public String localProvinceId;


    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_complete_info);
    }

    @Override
    protected void findViews() {
        mSpinner = getViewById(R.id.spinner);
        mNameEt = getViewById(R.id.et_name);
        mCompanyEt = getViewById(R.id.et_company);
        mPersonTitleEt = getViewById(R.id.et_title);
        mPortraitIv = getViewById(R.id.iv_portrait);

    }

    @Override
    protected void initProvider() {
        ContextManager contextManager = ContextManager.getInstance();
        locationCache = contextManager.get(LocationCache.class);
        // locationCache must be assigned before the client starts, because the listener writes
        // each new fix into it.
        initBaidu();
    }

    private void initBaidu() {
        lastLocation = null;
        myListener = new MyLocationListener();
        locClient = new LocationClient(this);
        locClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setProdName("avosim");
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Fixes arrive every 1000 ms until the listener sees two fixes in a row with the same
        // coordinates and stops the client.
        option.setScanSpan(1000);
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setIgnoreKillProcess(true);
        locClient.setLocOption(option);
        locClient.start();
        if (locClient != null && locClient.isStarted())
            locClient.requestLocation();
    }

    /**
     * Handles every fix from the client. It caches the fix, then fills localProvinceId and
     * localCityId when the user's temp info has no city name and the area list is loaded.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            if (location != null) {
                // Exact double comparison with the previous fix. For example, 39.9,116.4 reported
                // twice stops updates. Any change in either coordinate is treated as a new
                // position.
                if (lastLocation != null && lastLocation.getLatitude() == location.getLatitude()
                        && lastLocation.getLongitude() == location.getLongitude()) {
                    Logger.d(getString(R.string.chat_geoIsSame));
                    locClient.stop();
                } else {
                    lastLocation = location;
                    // The fix is in bd09 coordinates. Both the raw BDLocation and its WGS-84
                    // conversion go into the cache.
                    Gps gps84 = PositionUtil.bd09_To_Gps84(location.getLatitude(), location.getLongitude());
                    locationCache.lastLocation = lastLocation;
                    locationCache.gps84 = gps84;
                    Logger.d("lontitude = " + location.getLongitude() + ",latitude = " + location.getLatitude() + "," + getString(R.string.chat_position) + " = " + lastLocation.getAddrStr());
                    Logger.d("lontitude = " + gps84.getWgLon() + ",latitude = " + gps84.getWgLat());

                    // Provinces match by containment: the fix's province string must contain the
                    // list's provinceName. For example, "广东省" contains "广东". The loop does not
                    // break, so when several entries match, the last one wins.
                    if (mUserProvider.tempUserInfo != null && TextUtils.isEmpty(mUserProvider.tempUserInfo.cityName)
                            && mUserProvider.allArea != null && lastLocation.getProvince() != null) {
                        for (int i = 0; i < mUserProvider.allArea.areas.size(); i++) {
                            if (lastLocation.getProvince().contains(mUserProvider.allArea.areas.get(i).provinceName)) {
                                localProvinceId = mUserProvider.allArea.areas.get(i).provinceId;
                                localProviceIndex = i;
                            }
                        }
                        // Cities are only searched inside the matched province's cityList, with
                        // the same containment rule and the same last-match-wins behaviour.
                        if (!TextUtils.isEmpty(localProvinceId)) {
                            for (int i = 0; i < mUserProvider.allArea.areas.get(localProviceIndex).cityList.size(); i++) {
                                if (lastLocation.getCity().contains(mUserProvider.allArea.areas.get(localProviceIndex).cityList.get(i).cityName)) {
                                    localCityId = mUserProvider.allArea.areas.get(localProviceIndex).cityList.get(i).cityId;
                                }
                            }
                        }
                    } else  if (mUserProvider.tempUserInfo != null && TextUtils.isEmpty(mUserProvider.tempUserInfo.cityName)
                            && mUserProvider.allArea != null && lastLocation.getProvince() == null){
                        getCityName(lastLocation);
                    }
                }
            }
        }
    }

    /**
     * Shows a progress dialog and sends the coordinates as "lat,lng", for example "39.9,116.4", to
     * getBaiduAddressDetil. The reply is matched against the area list the same way the listener
     * does it. The failure branches post their dialog dismissal and toast to the UI thread.
     */
    public void getCityName(BDLocation lastLocation) {
        // Fixes arrive every second, so without this early return every fix lacking a province
        // would start another request and another dialog.
        if (mCityNameLoading) {
            return;
        }
        mCityNameLoading = true;
        this.mProgressDialog = mDialogManager.showProgressDialog(this, "");

        String tempLatLng = lastLocation.getLatitude() + "," + lastLocation.getLongitude();

        mAddressProvider.getBaiduAddressDetil(tempLatLng,
                null, null, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Cleared before the UI work so the next fix without a province can try again.
                mCityNameLoading = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        Toast.makeText(CompleteInfoActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                mCityNameLoading = false;
                // The body can be read only once. It is logged, then parsed with Gson, and a
                // status of 0 means the lookup succeeded.
                String locationResult = response.body().string();
                Log.d("getDicAndStreetMessage", locationResult);
                Gson gson = new Gson();
                GetBaiduAddressDetilResponse getBaiduAddressDetilResponse = gson.fromJson(locationResult, GetBaiduAddressDetilResponse.class);
                if (getBaiduAddressDetilResponse.status != 0) {
                    //返回的status不为0,显示错误信息
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            Toast.makeText(CompleteInfoActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    if (getBaiduAddressDetilResponse.result.addressComponent != null) {
                        String cityName = getBaiduAddressDetilResponse.result.addressComponent.city;
                        String provinceName = getBaiduAddressDetilResponse.result.addressComponent.province;

                        // Same province match as in the listener, but it uses the province and
                        // city names from the geocoding reply.
                        for (int i = 0; i < mUserProvider.allArea.areas.size(); i++) {
                            if (provinceName.contains(mUserProvider.allArea.areas.get(i).provinceName)) {
                                localProvinceId = mUserProvider.allArea.areas.get(i).provinceId;
                                localProviceIndex = i;
                            }
                        }

                        if (!TextUtils.isEmpty(localProvinceId)) {
                            for (int i = 0; i < mUserProvider.allArea.areas.get(localProviceIndex).cityList.size(); i++) {
                                if (cityName.contains(mUserProvider.allArea.areas.get(localProviceIndex).cityList.get(i).cityName)) {
                                    localCityId = mUserProvider.allArea.areas.get(localProviceIndex).cityList.get(i).cityId;
                                }
                            }
                        }
                        // Dismissed only after both matching loops, so the dialog covers the whole
                        // lookup.
                        mProgressDialog.dismiss();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "获取省市信息失败", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location client so no more fixes reach the listener after the activity is
        // destroyed.
        if (locClient != null && locClient.isStarted())
            locClient.stop();
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.ib_back).setOnClickListener(this);
        mPortraitIv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mStringList = new ArrayList<>();
        // Entry 0 is the "性别" (gender) placeholder. "男" (1) and "女" (2) are the codes sent as
        // gender.
        mStringList.add("性别");
        mStringList.add("男");
        mStringList.add("女");
        mSpinner.setAdapter(new CommonAdapter<String>(this, mStringList, R.layout.item_spinner) {
            @Override
            public void convert(ViewHolder holder, int position, String s) {
                holder.setText(R.id.tv_address, s);
                holder.setTextColorRes(R.id.tv_address, R.color.white);
            }
        });
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mGender = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_portrait:
                selectPortrait();
                break;
            case R.id.btn_submit:
                submit();
                break;
            case R.id.ib_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    // 选择头像
    private void selectPortrait() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 1 routes the picked image to case 1 in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop leaves tempUri and mPortraitFile as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Uri uri = data.getData();
                    // Starts a 512×512 crop whose result comes back with request code 2. The
                    // returned URI is where the crop is written.
                    tempUri = BitmapUtils.startImageCrop(this, uri, 512, 512, 2);
                    break;
                case 2:
                    // Saves the crop to a file, which is the file later uploaded. The preview is
                    // decoded at the view's layout height in both dimensions.
                    String path = BitmapUtils.saveCropAvatar(tempUri);

                    mPortraitFile = new File(path);
                    int height = mPortraitIv.getLayoutParams().height;
                    Bitmap bitmap = BitmapUtils.decodeBitmapFromFile(
                            path,
                            height,
                            height);
                    mPortraitIv.setImageBitmap(bitmap);
                    break;
            }
        }
    }

    // 提交个人信息
    private void submit() {
        String name = mNameEt.getText().toString().trim();
        String company = mCompanyEt.getText().toString().trim();
        String title = mPersonTitleEt.getText().toString().trim();

        // Checks run in this order: portrait first, then name, title and gender; company may be
        // empty.
        if (mPortraitFile == null) {
            Toast.makeText(getApplicationContext(), "请选择上传头像", Toast.LENGTH_SHORT).show();
        }else {
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(title) &&
                    mGender != 0) {
                if (mPortraitFile == null) {
                    Toast.makeText(getApplicationContext(), "请上传头像", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog stays up through both the profile request and the avatar upload.
                    // Each final branch dismisses it.
                    mProgressDialog = mDialogManager.showProgressDialog(this, "");

                    // Province and city ids may still be null if location matching never
                    // succeeded. The avatar upload starts only after the profile update returns
                    // code "0".
                    mUserProvider.updateUserInfo(name, 2, mGender,company, title, null, localProvinceId, localCityId, new AccessListener() {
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
            } else {
                Toast.makeText(getApplicationContext(), "请输入必填内容", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 上传头像
    private void uploadAvatar() {
        // Without a file the flow still completes, skipping the upload.
        if (mPortraitFile != null) {
            mUserProvider.uploadAvatar(this, mPortraitFile, new UIProgressRequestListener() {
                @Override
                public void onUIRequestProgress(long bytesWrite, long contentLength, boolean done) {
                    // Upload progress is only logged, as bytes written over total content length.
                    Log.e("progress:", bytesWrite + "/" + contentLength);
                }
            }, new OkHttpUtil.MyCallBack() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Toast.makeText(getApplicationContext(), "上传头像失败", Toast.LENGTH_SHORT).show();
                    mProgressDialog.dismiss();
                }

                @Override
                public void onResponse(String JSON) {
                    Log.d("上传头像：", JSON);

                    mProgressDialog.dismiss();
                    // Moves on only after the upload reply; a failed upload keeps the user on this
                    // screen.
                    jump2PublicService();
                }
            });
        } else {
            mProgressDialog.dismiss();
            jump2PublicService();
        }
    }

    // 跳转到发布服务页面
    private void jump2PublicService() {
        // Reports success to the activity that started this one before moving on to
        // ServiceNewActivity.
        setResult(RESULT_OK);
        startActivity(ServiceNewActivity.class);
        finish();
    }


}
