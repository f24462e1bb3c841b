/*
 * Validates and sends a new task to the data source, and fills the release screen's address from
 * either a user pick or the device location. releaseTask checks the inputs, builds a field map and
 * sends it on a new thread, reporting success or errors back on the main thread. initaMap starts
 * location updates; each fix is converted from GCJ-02 to WGS-84, and for a logged-in user the
 * nearest saved address within 1000 m is shown instead of the raw location. Picked addresses and
 * explain text come back through activityRelease, and every request subscription is cleared by
 * unsubscribe.
 */
package com.landaren.jike.presenter.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.landaren.jike.AppConfig;
import com.landaren.jike.domain.address.model.AddressGeo;
import com.landaren.jike.domain.geo.Geo;
import com.landaren.jike.domain.geo.Gps;
import com.landaren.jike.domain.task.TaskDataSource;
import com.landaren.jike.domain.task.model.Address;
import com.landaren.jike.domain.task.model.Task;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.task.release.TaskReleaseActivity;
import com.landaren.jike.ui.task.release.TaskReleaseContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.PositionUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.UserManager;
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

/**
 * 发布任务的Presenter
 */
public class TaskReleasePresenter extends BasePresenter implements TaskReleaseContract.Presenter {
    private TaskDataSource mDataSource;
    private TaskReleaseContract.View mTaskReleaseView;
    private String mQiNiuUpToken;
    /**
     * Holds each request subscription so unsubscribe can cancel them together.
     */
    private CompositeSubscription mCompositeSubscription;
    /**
     * Taken from the view in initaMap; unsubscribe stops the same client through the view.
     */
    private AMapLocationClient mAmapClient;

    public TaskReleasePresenter(Context context, TaskDataSource dataSource, TaskReleaseContract.View taskReleaseView, View decorView) {
        super(context, decorView);
        mDataSource = dataSource;
        mTaskReleaseView = taskReleaseView;

        mCompositeSubscription = new CompositeSubscription();
        // The view is bound at construction, so it can call back into this presenter from then on.
        mTaskReleaseView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mCompositeSubscription.clear();
        mTaskReleaseView.getAmapClient().stopLocation();
    }

    @Override
    public void releaseTask(String desc, String price, long deadline, int lt, Address address, Double[] geo, String remarks, boolean neg) {
        HashMap<String, Object> map = new HashMap<>();
        // Checks run in order and stop at the first failure with a snackbar; only a null desc is
        // rejected here.
        if (desc == null) {
            SnackbarUtil.getInstance().make(mDecorView, "请填写服务名称", 0);
            return;
        }

        // Price may be empty only when neg is set; a null price passes because "".equals(null) is
        // false.
        if (!neg && "".equals(price)) {
            SnackbarUtil.getInstance().make(mDecorView, "请填写服务费用", 0);
            return;
        }
        // A time counts as chosen when either deadline or lt is non-zero.
        if ((deadline == 0 && lt == 0)) {
            SnackbarUtil.getInstance().make(mDecorView, "请选择时间", 0);
            return;
        }
        map.put("desc", desc);
        map.put("limit", deadline);
        map.put("lt", lt);
        // With no price, no "fee" key is sent at all.
        if (price != null && !"".equals(price)) {
            // Fee is sent in cents: 12.5 becomes 1250.
            map.put("fee", (int) Math.round(MathUtil.calculateAmount(price) * 100));
        }
        // The address goes as a nested map of six string fields.
        if (address != null) {
            HashMap<String,String> addressHashMap = new HashMap<>();
            addressHashMap.put("province", address.province);
            addressHashMap.put("city", address.city);
            addressHashMap.put("district", address.district);
            addressHashMap.put("street", address.street);
            addressHashMap.put("details", address.details);
            addressHashMap.put("building", address.building);
            map.put("address", addressHashMap);
        }
        if (geo != null) {
            // Callers fill geo as longitude first, then latitude.
            map.put("geo", geo);
        }
        if (remarks != null && !"".equals(remarks)) {
            map.put("remarks", remarks);
        }
        // The negotiable flag is sent as 1 or 0.
        map.put("neg", neg ? 1 : 0);


        // The request runs on a new thread and its callbacks run on the main thread, so they can
        // touch the view.
        Subscription subscription = mDataSource.releaseTask(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Task>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                        // The error message is used both for the error-code check and as the
                        // snackbar text.
                        HttpErrorUtil.checkoutErrCode(mContext,e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(Task task) {
                        // Only success is reported; the returned task is not used.
                        mTaskReleaseView.releaseTaskSuccess();
                    }
                });
        // Added so unsubscribe can cancel a request still in flight.
        mCompositeSubscription.add(subscription);

    }

    /**
     * EXPLAIN_CODE returns the explain text and ADDRESS_RESULT_CODE a chosen address. Anything else, or a
     * result other than OK, is ignored.
     */
    @Override
    public void activityRelease(int requestCode, int resultCode, @NonNull Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TaskReleaseActivity.EXPLAIN_CODE) {
                if (data != null && data.getExtras() != null) {
                    String explainStr = (String) data.getExtras().get("explain");
                    mTaskReleaseView.setExplainView(explainStr);
                }
            }
            if (requestCode == TaskReleaseActivity.ADDRESS_RESULT_CODE) {
                // 选择地址操作
                if (data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    com.landaren.jike.domain.address.model.Address address = extras.getParcelable("address");
                    if (address != null) {
                        // The label is the building followed directly by details, with no
                        // separator.
                        mTaskReleaseView.setLocation(address.getBuilding() + address.getDetails());
                        Geo geo = address.getGeo();
                        // Without coordinates only the label changes; the task address and geo are
                        // left as they were.
                        if (geo != null && geo.coordinates != null) {
                            // Converts the address-list model into the task model, in the order
                            // province, city, district, street, details, building.
                            com.landaren.jike.domain.task.model.Address address1 = new com.landaren.jike.domain.task.model.Address(address.getProvince(), address.getCity(), address.getDistrict(), address.getStreet(), address.getDetails(), address.getBuilding());
                            Double[] geos = new Double[2];
                            geos[0] = geo.coordinates[0];
                            geos[1] = geo.coordinates[1];
                            mTaskReleaseView.setAddress(address1,geos);
                        }
                    }

                }
            }
        }
    }



    @Override
    public void showPrice(boolean isShow) {
        mTaskReleaseView.setPriceViewVisibility(isShow);
    }

    @Override
    public void sendTask() {
        // A null uid means no logged-in user, so login starts instead of sending.
        if (UserManager.getInstance().getUser().getUid() == null) {
            mTaskReleaseView.startLogin();
        } else {
            mTaskReleaseView.sendTask();
        }
    }

    @Override
    public void writeExplain() {
        mTaskReleaseView.startTaskExplainActivity();
    }

    @Override
    public void selectTime() {
        mTaskReleaseView.initTimePopUpWindow();
    }

    @Override
    public void selectAddress() {
        // Does nothing when no uid is stored in AppConfig.
        if (AppConfig.getInstance().getUid() != null) {
            mTaskReleaseView.startAddressList();
        }
    }

    @Override
    public void initaMap() {
        mAmapClient = mTaskReleaseView.getAmapClient();
        mAmapClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    // AMap reports success with error code 0; failed fixes are ignored.
                    if (aMapLocation.getErrorCode() == 0) {
                        // Saved addresses hold WGS-84 coordinates, so the GCJ-02 fix is converted
                        // before comparing.
                        Gps gps = PositionUtil.gcj_To_Gps84(aMapLocation.getLatitude() ,aMapLocation.getLongitude());
                        Log.i("ReleaseTask","gps: " + gps.toString());
                        // Logged-in users get the nearest saved address if one is in range;
                        // otherwise the reverse-geocoded location is used.
                        if (AppConfig.getInstance().getUid() != null) {
                            com.landaren.jike.domain.address.model.Address ad = getMinAddress(gps.getWgLat(),gps.getWgLon());
                            if (ad != null) {
                                setMinAddress(ad);
                            }else{
                                setCurrentAddress(aMapLocation,gps);
                            }
                        } else {
                            setCurrentAddress(aMapLocation,gps);
                        }

                    }
                }
            }
        });
        mAmapClient.startLocation();
    }

    /**
     * Converts both WGS-84 points to GCJ-02 and measures the straight-line distance in metres with
     * AMap. If either conversion gives null, it returns 2000, which is past the 1000 m cutoff, so
     * that entry is skipped.
     */
    public float getDistance(Double currentLat,Double currentLng,double markeLat,double markeLng) {
        Gps markeGps = PositionUtil.gps84_To_Gcj02(markeLat,markeLng);
        Gps curGps = PositionUtil.gps84_To_Gcj02(currentLat,currentLng);
        float distance = 2000;
        if (markeGps != null && curGps != null) {

            LatLng markeLatlng = new LatLng(markeGps.getWgLat(),markeGps.getWgLon());
            LatLng curLatlng = new LatLng(curGps.getWgLat(),curGps.getWgLon());
            distance = AMapUtils.calculateLineDistance(markeLatlng, curLatlng);
        }
        return distance;
    }

    /**
     * Scans every stored AddressGeo row, keeps those within 1000 m and picks the closest; the
     * strict < keeps the earlier row on ties, so distances 800, 300, 300 give index 1. It then
     * loads the Address whose aid matches. The result is null when nothing is in range or no such
     * row exists.
     */
    public com.landaren.jike.domain.address.model.Address getMinAddress(double lat, double lng) {
        com.landaren.jike.domain.address.model.Address address = null;
        List<AddressGeo> addressGeos;
        List<AddressGeo> minGeo = new ArrayList<>();
        List<Float> distanceList = new ArrayList<>();
        int minIndex = 0;
        addressGeos = DataSupport.findAll(com.landaren.jike.domain.address.model.AddressGeo.class);
        if (addressGeos != null && addressGeos.size() > 0) {
            for (com.landaren.jike.domain.address.model.AddressGeo ad : addressGeos) {
                float distance = this.getDistance(lat,lng,ad.getLat(),ad.getLng());
                if (distance <= 1000) {
                    minGeo.add(ad);
                    distanceList.add(distance);
                }

            }
        }
        if (minGeo.size() > 0) {
            float minDistance = distanceList.get(0);
            for (int i = 1; i < distanceList.size(); i++) {
                if (distanceList.get(i) < minDistance) {
                    minDistance = distanceList.get(i);
                    minIndex = i;
                }
            }
            com.landaren.jike.domain.address.model.AddressGeo addressGeo = minGeo.get(minIndex);
            List<com.landaren.jike.domain.address.model.Address> findAddress = DataSupport.where("aid=?",addressGeo.getAddressId()).find(com.landaren.jike.domain.address.model.Address.class);
            if (findAddress != null && findAddress.size() > 0) {
                address = findAddress.get(0);
                // Geo is rebuilt from the AddressGeo row as [lng, lat], matching the order
                // setMinAddress sends.
                Geo ag = new Geo();
                ag.coordinates = new double[2];
                ag.coordinates[0] = addressGeo.getLng();
                ag.coordinates[1] = addressGeo.getLat();
                address.setGeo(ag);
            }
        }
        return address;
    }

    public void setMinAddress(com.landaren.jike.domain.address.model.Address ad) {
        // Relies on ad carrying a geo, which getMinAddress always sets on the address it returns.
        mTaskReleaseView.setLocation(ad.getBuilding() + ad.getDetails());
        com.landaren.jike.domain.task.model.Address m = new com.landaren.jike.domain.task.model.Address(ad.getProvince(),ad.getCity(),ad.getDistrict(),ad.getStreet(),ad.getDetails(),ad.getBuilding());
        Double[] geos = new Double[2];
        geos[0] = ad.getGeo().coordinates[0];
        geos[1] = ad.getGeo().coordinates[1];
        mTaskReleaseView.setAddress(m,geos);
    }

    /**
     * Fills details with the street number and building with the AOI name, and sends WGS-84
     * coordinates as [lon, lat].
     */
    public void setCurrentAddress(AMapLocation aMapLocation, Gps gps) {
        mTaskReleaseView.setLocation(aMapLocation.getAddress());
        Double[] geos = new Double[2];
        Address cAddress = new Address(aMapLocation.getProvince(),
                aMapLocation.getCity(),
                aMapLocation.getDistrict(),
                aMapLocation.getStreet(),
                aMapLocation.getStreetNum(),
                aMapLocation.getAoiName());
        geos[0] = gps.getWgLon();
        geos[1] = gps.getWgLat();
        mTaskReleaseView.setAddress(cAddress,geos);
    }

}
