/*
 * Shows one location on an AMap 2D map, with an address card and the device's own position. A
 * caller starts it through startMapActivity, and initData reads those extras. initView then fills
 * the card from the passed Address or, when none was passed, from an asynchronous reverse geocode
 * of the point. It then sets up the map, drops a pin at the point and starts locating. Each map
 * lifecycle callback is forwarded to mMapView, and onDestroy tears down both the location client
 * and the map view.
 */
package com.landaren.jike.ui.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.landaren.jike.R;
import com.landaren.jike.domain.geo.Gps;
import com.landaren.jike.domain.task.model.Address;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.AmapUtil;
import com.landaren.jike.util.PositionUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

public class MapActivity extends BaseActivity {
    /**
     * Extra key for the Parcelable Address; startMapActivity writes it and initData reads it.
     */
    public static final String ADDRESS = "address";
    private AMap aMap;
    private MapView mMapView;
    /**
     * Point to show, holding the values returned by PositionUtil.gps84_To_Gcj02 rather than the
     * raw extras; it stays 0.0 when no extras arrived.
     */
    private double mLat;
    private double mLon;
    /**
     * Marker for the device position, created on the first successful fix and moved afterwards; it
     * is separate from the pin added in initPoint.
     */
    private Marker locationMarker;
    private AMapLocationClient mLocationClient;
    private ImageView mMyPositionView;
    private TextView mAddressTitleView;
    private TextView mAddressContentView;
    private Address mAddress;
    /**
     * Address parts shown in the card, set from the passed Address in initData or overwritten
     * later by the reverse-geocode callback.
     */
    public String mBuilding;
    public String mProvince;
    public String mCity;
    public String mDistrict;
    public String mStreet;
    public String mDetails;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        // initData must run first because initView reads mAddress, mLat and mLon to decide how to
        // fill the card and where to place the pin.
        initData();
        initView();
        mMapView.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client is null until initMyLocation runs; when present it is stopped and destroyed
        // before the map view.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mMapView.onDestroy();
    }

    public void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // Missing coordinate extras default to 0.0, and the pair is passed through
            // PositionUtil.gps84_To_Gcj02 before being stored, so the map only ever sees the
            // converted values.
            double lat = intent.getDoubleExtra("Latitude", 0.0);
            double lon = intent.getDoubleExtra("Longitude", 0.0);
            mAddress = intent.getParcelableExtra(ADDRESS);
            Gps gps = PositionUtil.gps84_To_Gcj02(lat, lon);
            mLat = gps.getWgLat();
            mLon = gps.getWgLon();
            // A null Address leaves all the string fields null, and initView then requests a
            // reverse geocode instead.
            if (mAddress != null) {
                mBuilding = mAddress.building;
                mProvince = mAddress.province;
                mCity = mAddress.city;
                mDistrict = mAddress.district;
                mStreet = mAddress.street;
                mDetails = mAddress.details;
            }
        }
    }

    public void initView() {
        RelativeLayout titleView = (RelativeLayout) findViewById(R.id.map_title);
        setNormalTitle(titleView, "位置预览");
        mMapView = (MapView) findViewById(R.id.map_view);
        mAddressTitleView = (TextView) findViewById(R.id.address_title);
        mAddressContentView = (TextView) findViewById(R.id.address_content);
        mMyPositionView = (ImageView) findViewById(R.id.position_icon);
        // set listener
        mMyPositionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initMyLocation(true);
            }
        });
        // Without a passed Address the card keeps its layout text until the asynchronous callback
        // from getAddress fills it.
        if (mAddress == null) {
            LatLonPoint lonPoint = new LatLonPoint(mLat, mLon);
            getAddress(lonPoint);
        } else {
            String addressTitle;
            // Non-empty details are appended directly: building "Tower A" with details "Room 5"
            // gives "Tower ARoom 5". Empty or null details leave just the building.
            if (mDetails != null && !"".equals(mDetails)) {
                addressTitle = mBuilding + mDetails;
            } else {
                addressTitle = mBuilding;
            }
            mAddressTitleView.setText(addressTitle);
            // The second line joins province, city, district and street with no separators.
            mAddressContentView.setText(mProvince + mCity + mDistrict + mStreet);
        }
        // initAmap must come before initPoint and initMyLocation, since both of them use aMap.
        initAmap();
        initPoint();
        initMyLocation(false);

    }

    public void initAmap() {
        // getMap is fetched only once; later calls keep the existing instance.
        if (aMap == null) {
            aMap = mMapView.getMap();
            // 不显示缩放按钮
            aMap.getUiSettings().setZoomControlsEnabled(false);

        }
    }

    public void initPoint() {
        LatLng startLatLng = new LatLng(mLat, mLon);
        // The camera jumps without animation to the point at zoom 18, tilt 0 and bearing 30.
        CameraUpdate cameraUpdate = CameraUpdateFactory
                .newCameraPosition(new CameraPosition(startLatLng, 18, 0, 30));
        aMap.moveCamera(cameraUpdate);
        // 显示定位点
        aMap.addMarker(new MarkerOptions().position(startLatLng).icon(BitmapDescriptorFactory.
                fromResource(R.drawable.ico_map_pin_c)));
    }

    /**
     * Takes a new client from AmapUtil, kept until the next call or destroy, sets a listener and
     * starts locating. A null location is ignored, and a non-zero error code is only logged.
     */
    public void initMyLocation(final boolean isMove) {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = AmapUtil.getInstance().getClient(mContext);
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    getPositionSuccess(isMove, aMapLocation);
                } else if (aMapLocation != null) {
                    Logger.e("AmapError: location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                }
            }
        });
        mLocationClient.startLocation();
    }


    // 定位成功后，回调函数
    public void getPositionSuccess(boolean isMove, @NonNull AMapLocation aMapLocation) {
        LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        if (locationMarker == null) {
            locationMarker = aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.
                    fromResource(R.drawable.ico_map_location)));
        } else {
            locationMarker.setPosition(latLng);
        }
        // Only a location request started by the user moves the camera, to zoom 16, which is two
        // levels wider than the initial 18.
        if (isMove) {
            aMap.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(latLng, 16));
        }
    }

    /**
     * Builds the intent whose extras initData expects, with lat and lon passed unconverted. A null
     * address makes the screen reverse-geocode the point instead.
     */
    public static void startMapActivity(Context context, double lat, double lon, Address address) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("Latitude", lat);
        intent.putExtra("Longitude", lon);
        intent.putExtra(ADDRESS, address);
        context.startActivity(intent);
    }

    public void getAddress(LatLonPoint latLonPoint) {

        // A new GeocodeSearch is created on each call. Its listener writes the shared address
        // fields from a callback, so the results arrive after initView has returned.
        GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Only result code 1000 with a non-null formatted address is used. Every other
                // outcome shows the same failure snackbar and leaves the card unchanged.
                if (rCode == 1000) {
                    if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {
                        RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                        // set address
                        mProvince = regeocodeAddress.getProvince();
                        mCity = regeocodeAddress.getCity();
                        // The township is stored as the street part, so the card reads province,
                        // city, district, township.
                        mStreet = regeocodeAddress.getTownship();
                        mDistrict = regeocodeAddress.getDistrict();
                        String neighborhood = regeocodeAddress.getNeighborhood();
                        String building = regeocodeAddress.getBuilding();
                        String streeNumberA = regeocodeAddress.getStreetNumber().getStreet();
                        String streeNumberB = regeocodeAddress.getStreetNumber().getNumber();
                        Logger.i("build: " + regeocodeAddress.getNeighborhood());
                        // The title prefers the building, then the neighborhood, then the street
                        // plus the number.
                        setAddressTitle(building, neighborhood, streeNumberA, streeNumberB);
                        setAddressContent(mProvince, mCity, mDistrict, mStreet);
                    } else {
                        SnackbarUtil.getInstance().make(mDecorView, "获取地址失败", 0);
                    }
                } else {
                    SnackbarUtil.getInstance().make(mDecorView, "获取地址失败", 0);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        // Reverse-geocodes within radius 200 of the point, given as AMAP-type coordinates to match
        // the converted mLat and mLon.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * Picks building if non-empty, else neighbor; when both are empty it joins streeA and streeB,
     * so "Main Rd" and "12" give "Main Rd12".
     */
    public void setAddressTitle(String building, String neighbor, String streeA, String streeB) {
        String addressTitle;
        if (!"".equals(building)) {
            addressTitle = building;
        } else if (!"".equals(neighbor)) {
            addressTitle = neighbor;

        } else {
            addressTitle = streeA + streeB;
        }
        mAddressTitleView.setText(addressTitle);
    }

    public void setAddressContent(String province, String city, String district, String street) {
        mAddressContentView.setText(province + city + district + street);
    }


}
