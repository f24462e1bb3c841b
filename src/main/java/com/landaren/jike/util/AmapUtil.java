/*
 * Wraps a one-shot, high-accuracy AMap fix in an RxJava Observable and caches the last successful
 * result. Each subscription builds a fresh client. On success the coordinates are converted to
 * WGS-84 and emitted as a LocationInfo, while the address fields and raw coordinates are stored in
 * this singleton for the getters and getLocationToJS. On failure the shared LocationUtil flags
 * decide whether to retry under a 15-second limit or to complete without emitting. createStaticMap
 * builds a static map URL, and getGeo blocks for LocationUtil's encrypted location.
 */
package com.landaren.jike.util;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.domain.geo.Gps;
import com.landaren.jike.util.LocationUtil.LocationInfo;
import com.orhanobut.logger.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class AmapUtil {
    /**
     * Created lazily on first getInstance call and then reused.
     */
    private static AmapUtil mAmapUtil = null;

    public static AmapUtil getInstance() {
        if (mAmapUtil == null) {
            mAmapUtil = new AmapUtil();
        }
        return mAmapUtil;
    }

    private AmapUtil() {

    }

    /**
     * A new client is built on every call. Once-location mode makes it deliver one result per
     * startLocation.
     */
    public AMapLocationClient getClient(Context context) {
        AMapLocationClient mLocClient = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        option.setOnceLocation(true);
        mLocClient.setLocationOption(option);
        return mLocClient;
    }

    public Observable<LocationInfo> startLocation() {
        // Nothing starts until the Observable is subscribed, and each subscription starts its own
        // location request through getLocation.
        return Observable.create(new Observable.OnSubscribe<LocationInfo>() {
            @Override
            public void call(Subscriber<? super LocationInfo> subscriber) {
                getLocation(subscriber);
            }
        });
    }

    public void getLocation(final Subscriber<? super LocationInfo> sub) {
        final AMapLocationClient mLocClient = getClient(JiKeApp.getInstance().getApplicationContext());
        mLocClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        //转换为原始的gps坐标
                        Gps gps = PositionUtil.gcj_To_Gps84(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        // The fix time is taken from the device clock when the callback runs, not
                        // from the AMap result.
                        long locaTime = new Date().getTime();
                        //--gps坐标---------------------------------------------
                        LocationInfo location = mLocationUtil.new LocationInfo();
                        location.location = gps;
                        location.locationTime = locaTime;
                        // Clearing the fail flag here also stops a pending retry timeout from
                        // giving up, because the timeout only acts while the flag is true.
                        mLocationUtil.setFailLocation(false);
                        myCity = aMapLocation.getCity();
                        mProvice = aMapLocation.getProvince();
                        mBuilder = aMapLocation.getAoiName();
                        // Falls back to the POI name when there is no AOI name.
                        if (mBuilder == null || mBuilder.equals("")) {
                            mBuilder = aMapLocation.getPoiName();
                        }
                        mDistrict = aMapLocation.getDistrict();
                        mStreet = aMapLocation.getStreet();
                        mSpeed = aMapLocation.getSpeed();
                        mAccuracy = aMapLocation.getAccuracy();
                        // The cached latitude and longitude are AMap's values before conversion,
                        // unlike location.location, which holds the converted GPS point.
                        mLatitude = aMapLocation.getLatitude();
                        mLongitude = aMapLocation.getLongitude();
                        Logger.i("高德定位成功");
                        // The client is destroyed before emitting because it is needed for only
                        // one fix.
                        mLocClient.onDestroy();
                        sub.onNext(location);
                        // onCompleted is skipped if the subscriber already unsubscribed during
                        // onNext.
                        if (!sub.isUnsubscribed()) {
                            sub.onCompleted();
                        }
                    } else {
                        // A non-zero error code retries when LocationUtil allows it. Otherwise the
                        // subscriber completes without any onNext.
                        if (mLocationUtil.isRetry()) {
                            retryLocation(mLocClient, sub);
                        } else {
                            //定位失败，切换到全城模式
                            mLocationUtil.setFailLocation(true);
                            Toast.makeText(JiKeApp.getContext(), "定位失败，切换到全城模式", Toast.LENGTH_SHORT).show();
                            Logger.i("定位失败");
                            mLocClient.onDestroy();
                            sub.onCompleted();
                        }
                    }
                }
            }
        });
        mLocClient.startLocation();
    }

    /**
     * Restarts the client after a failure and starts a one-time 15-second timeout. The timeout is
     * armed only when the fail flag is still false, which is the first failure after a success or
     * reset. Retries then keep the flag true. Example: the first failure at time 0 arms the timer,
     * and later failures only restart the client. If no fix succeeds by 15 seconds, the timer
     * clears the flag, sets close and completes the subscriber. A success before then sets the
     * flag to false, so the timer does nothing.
     */
    public void retryLocation(final AMapLocationClient mapClient, final Subscriber<? super LocationInfo> sub) {
        if (!mLocationUtil.isFailLocation()) {
            // new Handler() binds to the calling thread's Looper, so that thread must have one.
            android.os.Handler mHandler = new android.os.Handler();
            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    if (mLocationUtil.isFailLocation()) {
                        mLocationUtil.setFailLocation(false);
                        mLocationUtil.setClose(true);
                        mapClient.onDestroy();
                        Toast.makeText(JiKeApp.getContext(), "定位失败，切换到全城模式", Toast.LENGTH_SHORT).show();
                        Logger.i("定位失败");
                        sub.onCompleted();
                    }
                }
            }, SystemClock.uptimeMillis() + 15000);
        }
        mLocationUtil.setFailLocation(true);
        // After the timeout has set close, later failures stop restarting the client.
        if (!mLocationUtil.isClose()) {
            mapClient.startLocation();
        }
    }

    /**
     * The fail, retry and close flags are shared with LocationUtil and other users of it.
     */
    private LocationUtil mLocationUtil = LocationUtil.getInstance();
    private String myCity;
    private String mProvice;
    private String mBuilder;
    private String mDistrict;
    private String mStreet;
    private String js_result;
    private float mSpeed;
    private float mAccuracy;
    private double mLatitude;
    private double mLongitude;

    public String getMyCity() {
        return myCity;
    }

    public String getProvice() {
        return mProvice;
    }

    public String getBuilder() {
        return mBuilder;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public String getStreet() {
        return mStreet;
    }

    public float getAccuracy() {
        return mAccuracy;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Builds a static map URL centred on a WGS-84 point, converted to GCJ-02 for the map. The
     * center is omitted if the conversion returns null. Example: hd with 800 by 600 gives
     * "&size=400x300&scale=2", and a null level omits zoom.
     */
    public String createStaticMap(double latitude, double longitude, int width, int height, boolean hd, String level) {
        StringBuilder urlBuilder = new StringBuilder("http://maps.google.cn/maps/api/staticmap");
        //必需参数 key
        urlBuilder.append("?key=YOUR_GOOGLE_MAPS_API_KEY");
        //将gps84经纬度转换为国测局经纬度
        Gps gps84 = PositionUtil.gps84_To_Gcj02(latitude, longitude);
        //center 参数
        if (gps84 != null) {
            urlBuilder.append("&center=" + gps84.getWgLat() + "," + gps84.getWgLon());
        }
        String widthAndHeight = getWidthAndHeight(hd, width, height);
        urlBuilder.append(widthAndHeight);
        if (hd) {
            urlBuilder.append("&scale=2");
        }
        //可选参数 zoom
        if (level != null) {
            urlBuilder.append("&zoom=" + level);
        }
        Logger.i(urlBuilder.toString());
        return urlBuilder.toString();
    }

    /**
     * 获取根据scale动态返回size的值
     *
     * @param hd
     * @param width
     * @param height
     * @return
     */
    private String getWidthAndHeight(boolean hd, int width, int height) {
        // Each side is capped at 1024 before any halving, so 2000 with hd becomes 1024 and then
        // 512.
        if (width > 1024) {
            width = 1024;
        }
        if (height > 1024) {
            height = 1024;
        }
        if (hd) {
            return "&size=" + width / 2 + "x" + height / 2;
        } else {
            return "&size=" + width + "x" + height;
        }
    }

    public String getLocationToJS() {
        String position;
        // A zero latitude or longitude counts as no fix. The cached double values are narrowed to
        // float to fit the Map<String, Float>.
        if (getLongitude() != 0 && getLatitude() != 0) {
            Map<String, Float> map = new HashMap<>();
            map.put("speed", getSpeed());
            map.put("accuracy", getAccuracy());
            map.put("latitude", (float) getLatitude());
            map.put("longitude", (float) getLongitude());
            position = StringUtil.getJSresult("succeeded", map);
        } else {
            position = StringUtil.getJSresult("failed", null);
        }
        return position;
    }

    /**
     * Returns an empty string unless LocationUtil reports a location and permission. Otherwise it
     * blocks the calling thread for the first LocationInfo from getAesGeo, stops both location
     * sources, and encodes the location. The changed flag is passed only when a location was
     * actually received.
     */
    public String getGeo() {
        String aesBase64 = "";
        if (LocationUtil.getInstance().isHasGeo() && LocationUtil.ismHasPermissions()) {
            LocationInfo location = LocationUtil.getInstance().getAesGeo().toBlocking().firstOrDefault(null);
            LocationUtil.getInstance().setClose(true);
            GoogleLocation.getInstance().closeLocation();
            if (location != null) {
                boolean changed = LocationUtil.getInstance().locationIsChange();
                aesBase64 = LocationUtil.getInstance().locationToAESBase64(changed);
            } else {
                aesBase64 = LocationUtil.getInstance().locationToAESBase64(false);
            }
        }
        return aesBase64;
    }
}
