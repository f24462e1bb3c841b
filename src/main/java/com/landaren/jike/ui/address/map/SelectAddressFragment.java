/*
 * Map screen of the address picker: a 2D map with a location marker and a list of nearby places
 * below it. The fragment forwards each lifecycle step to its MapView, sets up the map in initView,
 * and then asks the presenter for the starting point and the current location. The presenter
 * answers through the MapContract.View methods here. When a camera move ends, the new position
 * goes to the presenter, which supplies places through putItems. Tapping a place returns its
 * coordinates and title to the calling activity and closes it.
 */
package com.landaren.jike.ui.address.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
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
import com.amap.api.services.core.PoiItem;
import com.landaren.jike.R;
import com.landaren.jike.adapter.address.MapPoiAdapter;
import com.landaren.jike.ui.fragment.BaseFragment;

import java.util.List;

/**
 * 地址选择界面初始化，页面实现结构应用MVP
 */
public class SelectAddressFragment extends BaseFragment implements
        MapContract.View {

    private MapContract.Presenter mPresenter;
    private MapView mapView;// 地图View
    private ImageView mPointionView;// 自动定位按钮
    private AMap aMap;// AMap对象,操作AMap对象间接操作地图
    private ListView mPoiListView;// 建筑物列表

    private MapPoiAdapter mPoiAdapter;//地址列表适配器类，

    /**
     * Created at the first located position and moved after that, so the map holds one location
     * marker.
     */
    private Marker locationMarker; // 定位雷达小图标
    private Marker centerMarker;
    private Marker startMarker;

    public static SelectAddressFragment newInstance(double lat, double lng) {
        SelectAddressFragment selectAddressFragment = new SelectAddressFragment();
        Bundle bundle = new Bundle();
        bundle.putDouble("Latitude", lat);
        bundle.putDouble("Longitude", lng);
        selectAddressFragment.setArguments(bundle);
        return selectAddressFragment;
    }


    /**
     * 地址选择界面，页面实现结构应用MVP
     *
     * @param presenter
     */
    @Override
    public void setPresenter(@NonNull MapContract.Presenter presenter) {
        mPresenter = presenter;
    }

    // 创建布局视图
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.select_address_fragment);
        // The adapter is made before initView attaches it, so putItems can fill it even before the
        // view is built.
        mPoiAdapter = new MapPoiAdapter(mContext, R.layout.poi_item_inflater);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView gets this state back in its onCreate, which initView calls with the saved
        // bundle.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.unsubscribe();
        mapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mapView = (MapView) view.findViewById(R.id.map_view);
        // MapView must receive onCreate before initAmap calls getMap.
        mapView.onCreate(savedInstanceState);
        mPointionView = (ImageView) view.findViewById(R.id.position_icon);
        mPoiListView = (ListView) view.findViewById(R.id.build_list);
        mPoiListView.setAdapter(mPoiAdapter);
        mPoiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiItem poiItem = (PoiItem) parent.getItemAtPosition(position);
                resultData(poiItem);
            }
        });
        mPointionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true: locate again and also animate the camera to the new position.
                mPresenter.initMyLocation(true);
            }
        });
        // The map is set up before the presenter calls, because moveCamera and getPositionSuccess
        // use aMap without a null check.
        initAmap();// 初始化高德地图
        mPresenter.initPoint();
        // false: the first position places the marker but leaves the camera where it is.
        mPresenter.initMyLocation(false);
    }


    /* 初始化Amap对象 */
    public void initAmap() {

        // Runs the setup only once; a later initView reuses the existing map object and its
        // listener.
        if (aMap == null) {
            aMap = mapView.getMap();

            aMap.getUiSettings().setZoomControlsEnabled(false);
            setUpMap();
        }

    }

    public void setUpMap() {
        initDrag();
    }

    /* 拖拽结束，把中心点交给Presenter处理 */
    public void initDrag() {
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Only finished camera moves are reported; the in-progress callback above does
                // nothing.
                mPresenter.onCameraChangeFinish(cameraPosition);
            }
        });
    }

    /**************************
     *********** M V P ************
     **************************/
    @Override
    public Bundle getBundle() {
        // These are the arguments from newInstance, holding Latitude and Longitude as doubles.
        return getArguments();
    }

    @Override
    public void moveCamera(LatLng latLng, CameraUpdate mapStatusUpdate, AMap.CancelableCallback cancelableCallback) {
        // The update is applied at once, without animation.
        aMap.moveCamera(mapStatusUpdate);
    }

    @Override
    public void moveTop() {
        mPoiListView.setSelection(0);
    }

    @Override
    public void getPositionSuccess(boolean moveCamera, @NonNull AMapLocation aMapLocation) {
        LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        // 自定义定位蓝点图标
        if (locationMarker == null) {
            locationMarker = aMap.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_map_location)));
        } else {
            locationMarker.setPosition(latLng);
        }
        if (moveCamera) {
            // Example: tapping the position icon passes true, so the map animates to the position
            // at zoom level 16; the initial call passes false, so only the marker changes.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
        }
    }

    @Override
    public void putItems(List<PoiItem> datas) {
        mPoiAdapter.putItems(datas);
    }

    /**
     * Uses the same extras as PoiKeyListFragment.resultData (Latitude, Longitude, and the title
     * under build) and returns them as RESULT_OK.
     */
    @Override
    public void resultData(PoiItem poiItem) {
        Intent intent = new Intent();
        LatLonPoint lonPoint = poiItem.getLatLonPoint();

        intent.putExtra("Latitude", lonPoint.getLatitude());
        intent.putExtra("Longitude", lonPoint.getLongitude());
        intent.putExtra("build", poiItem.getTitle());

        // Skipped if the fragment is detached or the activity is already finishing, so repeated
        // taps set the result only once.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }
}
