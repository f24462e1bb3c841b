/*
 * Drives the address picker map: initPoint centres the camera on the point in the view's bundle,
 * each finished camera move searches nearby points of interest of a fixed set of types, and typed
 * text runs a keyword search in the given city whose results feed a separate list. The two
 * searches share the poiResult field, while query and mPoiKeyQuery hold the latest request of each
 * kind and are compared with each response before it is shown. initMyLocation runs the device
 * location client and forwards each fix to the map view; unsubscribe stops and releases that
 * client.
 */
package com.landaren.jike.presenter.address;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.address.map.AddressTitleContract;
import com.landaren.jike.ui.address.map.MapContract;
import com.landaren.jike.ui.address.map.PoiKeyListContract;
import com.landaren.jike.ui.address.map.SelectAddressActivity;
import com.landaren.jike.util.AmapUtil;
import com.orhanobut.logger.Logger;

import java.util.List;

public class MapPresenter extends BasePresenter implements MapContract.Presenter {
    private AddressTitleContract.View mTitleView;
    private MapContract.View mMapView;
    private PoiKeyListContract.View mPoiKeyView;
    /**
     * Created by initMyLocation and released by unsubscribe, which nulls it so a repeated call
     * does nothing.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    /**
     * Latest nearby-search query; replaced on every doSearchQuery call.
     */
    private PoiSearch.Query query;// Poi查询条件类

    private LocationSource.OnLocationChangedListener mListener;
    private PoiResult poiResult; // poi返回的结果
    /**
     * Reset to 0 on each search, so only the first page of 20 items is ever requested.
     */
    private int currentPage = 0;// 当前页面，从0开始计数
    private PoiSearch.Query mPoiKeyQuery;
    private SelectAddressActivity mSelectAddressActivity;

    public MapPresenter(Context context, View decorView, AddressTitleContract.View titleView,
                        MapContract.View mapView, PoiKeyListContract.View poiKeyView,
                        SelectAddressActivity selectAddressActivity) {
        super(context, decorView);

        mMapView = mapView;
        mTitleView = titleView;
        mPoiKeyView = poiKeyView;
        mSelectAddressActivity = selectAddressActivity;

        // Registers itself with all three views.
        mMapView.setPresenter(this);
        mTitleView.setPresenter(this);
        mPoiKeyView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            // Stop comes before destroy, and the reference is dropped so initMyLocation starts
            // from a fresh client.
            mlocationClient.onDestroy();
            mlocationClient = null;
        }
    }

    @Override
    public void initPoint() {
        Bundle bundle = mMapView.getBundle();
        // Without a bundle or with missing keys the camera goes to 0,0.
        double lat = 0.0D;
        double lng = 0.0D;
        if (bundle != null) {
            lat = bundle.getDouble("Latitude", 0.0D);
            lng = bundle.getDouble("Longitude", 0.0D);
        }

        LatLng startLatLng = new LatLng(lat, lng);
        // CameraPosition takes target, zoom, tilt and bearing: here zoom 18, tilt 0 and bearing
        // 30.
        CameraUpdate c = CameraUpdateFactory.newCameraPosition(new CameraPosition(startLatLng, 18.0F, 0.0F, 30.0F));
        mMapView.moveCamera(startLatLng, c, null);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        double lat = cameraPosition.target.latitude;
        double longitude = cameraPosition.target.longitude;

        LatLng target = new LatLng(lat, longitude);

        LatLonPoint currentPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);

        // Every settled camera position searches within 5000 m of the new centre, sorted by
        // distance.
        doSearchQuery(currentPoint, 5000, true);
    }

    @Override
    public void doSearchQuery(LatLonPoint currentPoint, int radiusInMeters, boolean isDistanceSort) {
        // Each call replaces the query field. The listener accepts only a result of the search
        // started with the current query object, so responses to earlier camera moves are dropped.
        currentPage = 0;
        // Empty keyword and empty city: the search is limited only by the type list and the bound
        // set below.
        query = new PoiSearch.Query("", "商务住宅|住宿服务|商场|科教文化服务|政府机构及社会团体", "");

        final PoiSearch.Query searchQuery = query;
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页

        // With a null point no search starts, but query has already been replaced, so results of
        // any search still pending are dropped.
        if (currentPoint != null) {
            PoiSearch poiSearch = new PoiSearch(mContext, query);
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult result, int rcode) {
                    if (rcode == 1000) {
                        if (result != null && result.getQuery() != null) {// 搜索poi的结果
                            if (searchQuery == query && result.getQuery().equals(query)) {// 是否是同一条
                                poiResult = result;
                                List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                                List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

                                // Non-empty results replace the map list and scroll it to the top;
                                // an empty page or a null result shows a toast, and a code other
                                // than 1000 does nothing.
                                if (poiItems != null && poiItems.size() > 0) {
                                    mMapView.putItems(poiItems);
                                    mMapView.moveTop();
                                } else {
                                    Toast.makeText(mContext, "对不起，没有搜索到相关数据！",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(mContext, "对不起，没有搜索到相关数据！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                /**
                 * POI信息查询回调方法
                 */
                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {

                }
            });
            poiSearch.setBound(new PoiSearch.SearchBound(currentPoint, radiusInMeters, isDistanceSort));// 设置搜索区域为以currentPoint为圆心，其周围radiusInMeters米范围
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    @Override
    public void onTextChange(String city, CharSequence s, int start, int before, int count) {

        // Whitespace-only text counts as empty and hides the list.
        String newText = s.toString().trim();
        // 第一个参数表示关键字，第二个参数表示POI类型，第三个参数表示检索区域
        if (newText != null && newText.length() > 0) {
            mSelectAddressActivity.showPoiKeyList();
            // Each text change builds a new query limited to the given city, with the same types
            // and page size as the nearby search but no bound.
            mPoiKeyQuery = new PoiSearch.Query(newText, "商务住宅|住宿服务|商场|科教文化服务|政府机构及社会团体", city);
            mPoiKeyQuery.setPageSize(20);// 设置每页最多返回多少条正式的的poiitem
            mPoiKeyQuery.setPageNum(0);

            PoiSearch poiSearch = new PoiSearch(mContext, mPoiKeyQuery);
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult result, int rCode) {
                    if (rCode == 1000) {
                        if (result != null && result.getQuery() != null) {// 搜索poi的结果
                            // Only a response whose query equals the latest mPoiKeyQuery is shown;
                            // an empty result leaves the list as it was.
                            if (result.getQuery().equals(mPoiKeyQuery)) {// 是否是同一条
                                poiResult = result;
                                List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                                List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

                                if (poiItems != null && poiItems.size() > 0) {
                                    mPoiKeyView.putItems(poiItems);
                                } else if (suggestionCities != null && suggestionCities.size() > 0) {
                                }
                            }
                        }
                    } else {
                        // Any code other than 1000 hides the list.
                        mSelectAddressActivity.hidePoiKeyList();
                    }
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {

                }
            });
            poiSearch.searchPOIAsyn();
        } else {
            mSelectAddressActivity.hidePoiKeyList();
        }
    }

    @Override
    public void initMyLocation(final boolean isMove) {
        // Releases any earlier client first so only one location listener feeds the map view.
        unsubscribe();
        mlocationClient = AmapUtil.getInstance().getClient(mContext);
        mlocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    // Every non-null location is forwarded with isMove whatever its error code, so
                    // the view handles failed fixes.
                    mMapView.getPositionSuccess(isMove, aMapLocation);
                } else {
                    Logger.e("AmapError: location Error");
                }
            }
        });

        mlocationClient.startLocation();
    }
}
