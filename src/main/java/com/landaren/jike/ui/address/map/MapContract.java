/*
 * Contract between the map picker view and its presenter. The view moves the map, shows the
 * located position, lists nearby places and returns the chosen one. The presenter reacts to map
 * drags, location requests and keyword edits from the title bar.
 */
package com.landaren.jike.ui.address.map;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.List;

/**
 * 选择地址界面的View与Presenter约定，交给一个Presenter去管理
 */
public interface MapContract {
    interface View extends IBaseView<Presenter> {
        void moveCamera(LatLng latLng, CameraUpdate mapStatusUpdate, AMap.CancelableCallback cancelableCallback);

        /**
         * In SelectAddressFragment, true makes the map animate to the located position, while
         * false only places or moves the location marker.
         */
        void getPositionSuccess(boolean moveCamera, @NonNull AMapLocation aMapLocation);

        void putItems(List<PoiItem> datas);

        void moveTop();

        void resultData(PoiItem poiItem);

        /**
         * Gives the presenter the fragment arguments, which carry the initial Latitude and
         * Longitude set by SelectAddressFragment.newInstance.
         */
        Bundle getBundle();
    }

    interface Presenter extends IBasePresenter {
        void onCameraChangeFinish(CameraPosition cameraPosition);

        void initPoint();

        void initMyLocation(boolean moveCamera);

        void onTextChange(String city, CharSequence s, int start, int before, int count);

        void doSearchQuery(LatLonPoint currentPoint, int radiusInMeters, boolean isDistanceSort);
    }
}
