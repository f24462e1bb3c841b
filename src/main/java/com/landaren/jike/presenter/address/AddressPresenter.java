/*
 * Backs the address form for creating or editing an address. It keeps the chosen province, city,
 * district, street, building and coordinates in fields. Those fields are filled from an existing
 * Address, a device location fix, a point picked on the map screen followed by reverse geocoding,
 * or a city selection, and the results are pushed to the view. getPostAddressParams joins that
 * state with the name, gender, phone, tag and details read from the view into a request map, which
 * postAddress or patchAddress validate before sending through AddressDataSource. Whichever source
 * writes the location fields last supplies the request; unsubscribe cancels pending requests, and
 * onStopMap and onDestroyMap release the location client started by initMap.
 */
package com.landaren.jike.presenter.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.landaren.jike.domain.address.AddressDataSource;
import com.landaren.jike.domain.address.AddressRepository;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.app.model.City;
import com.landaren.jike.domain.app.model.Regions;
import com.landaren.jike.domain.geo.Geo;
import com.landaren.jike.domain.geo.Gps;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.address.content.AddressContract;
import com.landaren.jike.ui.address.content.AddressFragment;
import com.landaren.jike.ui.title.TitleFragment;
import com.landaren.jike.util.AmapUtil;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.PositionUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.StringUtil;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.litepal.crud.DataSupport;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AddressPresenter extends BasePresenter implements AddressContract.Presenter {

    private AddressDataSource mAddressData;
    private AddressContract.View mAddressView;
    private TitleFragment mTitleView;
    /**
     * Collects the create and edit requests so unsubscribe can cancel them with clear(), which
     * leaves the composite usable for later requests.
     */
    private CompositeSubscription mCompositeSubscription;
    /**
     * Set only by initMap; it stays null until then, which is why onStopMap and onDestroyMap check
     * it.
     */
    private AMapLocationClient mAmapClient;
    /**
     * The location fields below are overwritten by editAddress, the initMap location callback, the
     * reverse geocode in getAddress and selectCity, so whichever ran last supplies the request;
     * postAddress and patchAddress check province, city and building from here rather than from
     * the params map.
     */
    private String mProvince;
    private String mCity;
    /**
     * Tag and details are only copied from the view inside getPostAddressParams.
     */
    private String mTag;
    private String mDetails;
    private String mBuilder;
    /**
     * Coordinates after PositionUtil.gcj_To_Gps84 on the location and map-pick paths; they stay
     * 0.0 until a fix, a map pick or editAddress sets them, and getPostAddressParams sends them as
     * [lng, lat].
     */
    private double mLng;
    private double mLat;
    /**
     * Id of the address being edited, set only by editAddress and read back through getAid.
     */
    private String mAid;
    private String mDistrict;
    private String mStreet;

    public AddressPresenter(Context context, View decorView, AddressRepository addressRepository,
                            AddressContract.View addressView, TitleFragment titleFragment) {
        super(context, decorView);

        mAddressData = addressRepository;
        mAddressView = addressView;
        mTitleView = titleFragment;
        mCompositeSubscription = new CompositeSubscription();
        mAddressView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        // Unsubscribes pending create and edit requests so their callbacks no longer reach the
        // view.
        mCompositeSubscription.clear();
    }

    @Override
    public void postAddress(@NonNull HashMap<String, Object> params) {
        // Checks run in a fixed order and the first failure shows a snackbar and returns before
        // any request: details, then province and city, then building, then name, a nonzero
        // gender, a nonempty phone and finally StringUtil.isMobile.
        String details = (String) params.get("details");

        if (details == null || "".equals(details)) {
            SnackbarUtil.getInstance().make(mDecorView, "请填写详细地址", 0);
            return;
        }

        // City and province come from presenter state, not from params, so one of selectCity, a
        // location fix, a map pick or editAddress must have set them first.
        if ((mCity == null || "".equals(mCity)) || (mProvince == null || "".equals(mProvince))) {
            SnackbarUtil.getInstance().make(mDecorView, "请选择城市", 0);
            return;
        }

        if (mBuilder == null || "".equals(mBuilder)) {
            SnackbarUtil.getInstance().make(mDecorView, "请选择位置", 0);
            return;
        }

        String name = (String) params.get("name");

        if (name == null || "".equals(name)) {
            SnackbarUtil.getInstance().make(mDecorView, "请填写姓名", 0);
            return;
        }

        int gender = (int) params.get("gender");

        // Gender 0 is treated as nothing chosen.
        if (gender == 0) {
            SnackbarUtil.getInstance().make(mDecorView, "请选择称呼", 0);
            return;
        }

        String phone = (String) params.get("phone");
        if (phone == null || "".equals(phone)) {
            SnackbarUtil.getInstance().make(mDecorView, "请输入手机号", 0);
            return;
        }

        if (!StringUtil.isMobile(phone)) {
            SnackbarUtil.getInstance().make(mDecorView, "手机号格式不正确", 0);
            return;
        }

        // The request runs on a new thread while its callbacks run on the main thread, where
        // finishWindow and the snackbar may touch the view.
        Subscription subscription = mAddressData.createAddress(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Address>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The same error message is passed to HttpErrorUtil.checkoutErrCode and
                        // shown as-is in a snackbar.
                        Logger.e(e.getMessage());
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(Address address) {
                        // The first emitted Address closes the window; onCompleted does nothing.
                        mAddressView.finishWindow();
                    }
                });
        // Kept so unsubscribe can cancel the request if the screen goes away first.
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void patchAddress(@NonNull String aid, @NonNull HashMap<String, Object> params) {

        // Same validation order as postAddress; only the call differs, editAddress with the aid
        // that getAid returns after editAddress ran.
        String details = (String) params.get("details");

        if (details == null || "".equals(details)) {
            SnackbarUtil.getInstance().make(mDecorView, "请填写详细地址", 0);
            return;
        }

        if ((mCity == null || "".equals(mCity)) || (mProvince == null || "".equals(mProvince))) {
            SnackbarUtil.getInstance().make(mDecorView, "请选择城市", 0);
            return;
        }

        if (mBuilder == null || "".equals(mBuilder)) {
            SnackbarUtil.getInstance().make(mDecorView, "请选择位置", 0);
            return;
        }

        String name = (String) params.get("name");

        if (name == null || "".equals(name)) {
            SnackbarUtil.getInstance().make(mDecorView, "请填写姓名", 0);
            return;
        }

        int gender = (int) params.get("gender");

        if (gender == 0) {
            SnackbarUtil.getInstance().make(mDecorView, "请选择称呼", 0);
            return;
        }

        String phone = (String) params.get("phone");
        if (phone == null || "".equals(phone)) {
            SnackbarUtil.getInstance().make(mDecorView, "请输入手机号", 0);
            return;
        }

        if (!StringUtil.isMobile(phone)) {
            SnackbarUtil.getInstance().make(mDecorView, "手机号格式不正确", 0);
            return;
        }

        Subscription subscription = mAddressData.editAddress(aid, params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Address>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(Address address) {
                        mAddressView.finishWindow();
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void editAddress(@NonNull Address address) {
        // Loads the stored address into presenter state so later validation and
        // getPostAddressParams use it, then fills the view; tag and details go only to the view
        // and are read back from it when params are built.
        mAid = address.getAid();
        mCity = address.getCity();
        mProvince = address.getProvince();
        mBuilder = address.getBuilding();
        mDistrict = address.getDistrict();
        mStreet = address.getStreet();

        String name = address.getName();
        int gender = address.getGender();
        String phone = address.getPhone();
        Geo geo = address.getGeo();
        // Coordinates are read as [lng, lat], the order getPostAddressParams writes; with no geo
        // the previous mLng and mLat stay.
        if (geo != null && geo.coordinates != null && geo.coordinates.length > 0) {
            mLng = geo.coordinates[0];
            mLat = geo.coordinates[1];
        }

        mAddressView.setCityAndPorvice(address.getProvince(), address.getCity(), address.getCcode());
        mAddressView.setDetailAddress(address.getDetails());
        mAddressView.setAddressTag(address.getTag());
        mAddressView.setBuilder(address.getBuilding());

        mAddressView.setName(name);
        mAddressView.setGender(gender);
        mAddressView.setPhone(phone);
    }


    @Override
    public void createAddress() {
        // A new address starts from the device location.
        initMap();
    }

    @Override
    public void initMap() {
        // The client comes from AmapUtil and is kept in mAmapClient so onStopMap and onDestroyMap
        // can reach it.
        mAmapClient = AmapUtil.getInstance().getClient(mContext);

        mAmapClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {

                // A null location is ignored; a nonzero error code stops locating, so no further
                // fixes update the form.
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        // 定位成功回调信息，设置相关消息
                        mBuilder = aMapLocation.getAoiName();
                        mDistrict = aMapLocation.getDistrict();
                        mStreet = aMapLocation.getStreet();

                        // Coordinates are converted before storing, the same way onActivityResult
                        // converts a map pick.
                        Gps gps = PositionUtil.gcj_To_Gps84(aMapLocation.getLatitude(),
                                aMapLocation.getLongitude());
                        mLng = gps.getWgLon();
                        mLat = gps.getWgLat();
                        // pcode is the first two characters of the ccode, e.g. a ccode of "3301"
                        // gives "33"; province and city names then come from the local LitePal
                        // Regions and City tables and keep their previous values when no row
                        // matches.
                        String ccode = StringUtil.getCcode(aMapLocation.getAdCode());
                        String pcode = ccode.substring(0, 2);

                        List<Regions> regionses = DataSupport.where("pcode=?", pcode).find(Regions.class);
                        if (regionses != null && regionses.size() > 0) {
                            Regions userProvince = regionses.get(0);
                            mProvince = userProvince.getName();
                        }

                        List<City> cities = DataSupport.where("ccode=?", ccode).find(City.class);
                        if (cities != null && cities.size() > 0) {
                            City userCity = cities.get(0);
                            mCity = userCity.getName();
                        }

                        // The view gets the ccode even when the city lookup found nothing.
                        mAddressView.setCityAndPorvice(mProvince, mCity, ccode);
                        mAddressView.setBuilder(mBuilder);
                    } else {
                        mAmapClient.stopLocation();
                    }
                }
            }
        });

        mAmapClient.startLocation();
    }

    @Override
    public void onStopMap() {
        // Null when initMap never ran, as on the edit path.
        if (mAmapClient != null) {
            mAmapClient.stopLocation();
        }
    }

    @Override
    public void onDestroyMap() {
        if (mAmapClient != null) {
            mAmapClient.onDestroy();
        }
    }

    @Override
    public HashMap<String, Object> getPostAddressParams() {
        // Tag and details are read from the view at this moment and cached in fields.
        mTag = mAddressView.getAddressTag();
        mDetails = mAddressView.getDetailAddress();

        HashMap<String, Object> params = new HashMap<>();

        params.put("province", mProvince);
        params.put("city", mCity);
        params.put("district", mDistrict);
        // Street is left out when null and tag when null or empty; every other key is always put,
        // even with a null value.
        if (mStreet != null) {
            params.put("street", mStreet);
        }
        params.put("details", mDetails);
        params.put("building", mBuilder);

        // geo is sent as {"coordinates": [lng, lat]}, e.g. mLng 120.1 and mLat 30.2 give [120.1,
        // 30.2].
        HashMap<String, List<Double>> geo = new HashMap<>();
        List<Double> coordinates = new ArrayList<>();
        coordinates.add(mLng);
        coordinates.add(mLat);
        geo.put("coordinates", coordinates);
        params.put("geo", geo);

        if (mTag != null && !"".equals(mTag)) {
            params.put("tag", mTag);
        }

        String name = mAddressView.getName();
        params.put("name", name);

        // Gender goes in boxed as the view returns it; postAddress and patchAddress cast it back
        // to int.
        params.put("gender", mAddressView.getGender());

        String phone = mAddressView.getPhone();

        params.put("phone", phone);
        return params;
    }

    @Override
    public HashMap<String, Object> getPatchAddressParams() {
        HashMap<String, Object> params = new HashMap<>();
        return params;
    }

    @Override
    public void editBuilder() {
        // Opens the map at the stored coordinates, latitude first, with the current city; the
        // picked result comes back through onActivityResult.
        mAddressView.startMap(mLat, mLng, mCity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only RESULT_OK for BUILD_OK. Other results leave state untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == AddressFragment.BUILD_OK) {
                if (data != null) {
                    // Missing extras default to 0.0 and are then converted and reverse geocoded
                    // like any other point; the building name from the intent replaces mBuilder
                    // before geocoding.
                    double lat = data.getDoubleExtra("Latitude", 0.0D);
                    double lon = data.getDoubleExtra("Longitude", 0.0D);
                    mBuilder = data.getStringExtra("build");

                    // The converted point is both stored and handed to getAddress, whose query
                    // declares GPS coordinates, so stored and queried values match.
                    Gps gps = PositionUtil.gcj_To_Gps84(lat, lon);
                    mLat = gps.getWgLat();
                    mLng = gps.getWgLon();
                    LatLonPoint latLonPoint = new LatLonPoint(gps.getWgLat(), gps.getWgLon());
                    getAddress(latLonPoint);
                }
            }
        }
    }

    @Override
    public String getAid() {
        return mAid;
    }

    @Override
    public void selectCity(String province, String city) {
        // Only province and city change; district, street, building and coordinates stay from the
        // last location source.
        mProvince = province;
        mCity = city;
    }

    /**
     * 响应逆地理编码
     */
    public void getAddress(LatLonPoint latLonPoint) {
        // A new GeocodeSearch is made per call and the result arrives later on the listener, which
        // overwrites province, city, street and district but keeps the mBuilder set from the
        // picked point.
        GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Only rCode 1000 with a formatted address is used; any other outcome shows the
                // same failure snackbar and leaves state as onActivityResult set it.
                if (rCode == 1000) {
                    if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {

                        RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                        mProvince = regeocodeAddress.getProvince();
                        mCity = regeocodeAddress.getCity();
                        // An empty city falls back to the province name; the local City table
                        // below still overrides it when the ccode matches.
                        if (mCity == null || "".equals(mCity)) {
                            mCity = mProvince;
                        }

                        // The township is stored as the street.
                        mStreet = regeocodeAddress.getTownship();
                        mDistrict = regeocodeAddress.getDistrict();

                        String adCode = regeocodeAddress.getAdCode();

                        String ccode = StringUtil.getCcode(adCode);

                        Logger.i("build: " + regeocodeAddress.getNeighborhood());

                        String pcode = ccode.substring(0, 2);

                        // Same table lookups as in initMap: matching rows replace the names the
                        // geocoder returned.
                        List<Regions> regionses = DataSupport.where("pcode=?", pcode).find(Regions.class);
                        if (regionses != null && regionses.size() > 0) {
                            Regions userProvince = regionses.get(0);
                            mProvince = userProvince.getName();
                        }

                        List<City> cities = DataSupport.where("ccode=?", ccode).find(City.class);
                        if (cities != null && cities.size() > 0) {
                            City userCity = cities.get(0);
                            mCity = userCity.getName();
                        }

                        mAddressView.setCityAndPorvice(mProvince, mCity, ccode);
                        mAddressView.setBuilder(mBuilder);
                    } else {
                        SnackbarUtil.getInstance().make(mDecorView, "获取地址失败", 0);
                    }

                } else {
                    SnackbarUtil.getInstance().make(mDecorView, "获取地址失败", 0);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int index) {

            }
        });
        // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.GPS);
        // Searches within 200 m; the call returns at once and the listener above runs later.
        geocoderSearch.getFromLocationAsyn(query);
    }

}
