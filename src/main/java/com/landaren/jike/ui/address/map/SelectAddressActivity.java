/*
 * Hosts the address picker, with a title bar on top and two fragments below. The map fragment and
 * the keyword result list share one container, and only one of them is visible at a time. onCreate
 * reads the city and coordinates from the launching intent and passes the coordinates through
 * PositionUtil.gps84_To_Gcj02 before handing them to the map fragment. It reuses any fragments the
 * system restored before adding new ones, then builds one MapPresenter over all three views.
 * showPoiKeyList and hidePoiKeyList switch between the map and the list, and whichever fragment
 * the user picks from sets the result.
 */
package com.landaren.jike.ui.address.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.landaren.jike.R;
import com.landaren.jike.domain.geo.Gps;
import com.landaren.jike.presenter.address.MapPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.ActivityUtil;
import com.landaren.jike.util.PositionUtil;

public class SelectAddressActivity extends BaseActivity {

    private AddressTitleFragment mAddressTitleFragment;
    private SelectAddressFragment mSelectAddressFragment;
    private PoiKeyListFragment mPoiKeyListFragment;
    /**
     * These tags let onCreate find the two fragments that share one container after the activity
     * is recreated.
     */
    private static final String MAP_FRAGMENT = "map_fragment";
    private static final String POIKEY_FRAGMENT = "poikey_fragment";

    /**
     * 地址选择分Activity+Fragment结构
     * 标题栏AddressTitleFragment实现页面构建与页面控制的数据层，
     * 地图选择SelectAddressFragment实现页面构建与页面控制的数据层，
     * 页面的执行操作交由MapPresenter完成。
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_address_activity);

        Intent intent = getIntent();
        String city = null;
        // With no extras, both coordinates stay 0 and the city stays null; the point (0, 0) still
        // goes through the conversion below.
        double lng = 0;
        double lat = 0;
        if (intent != null) {
            if (intent.getExtras() != null) {
                city = intent.getStringExtra("city");
                lng = intent.getDoubleExtra("Longitude", 0);
                lat = intent.getDoubleExtra("Latitude", 0);
            }
        }
        Gps gps = PositionUtil.gps84_To_Gcj02(lat, lng);
        double gcj_lat = gps.getWgLat();
        double gcj_lng = gps.getWgLon();

        // The title fragment has its own container, so it is found by id; the other two share a
        // container, so they need tags.
        mAddressTitleFragment = (AddressTitleFragment) getSupportFragmentManager().findFragmentById(R.id.select_address_title_fragment);
        // A new fragment is added only when none was restored, so recreation does not stack a
        // second copy.
        if (mAddressTitleFragment == null) {
            mAddressTitleFragment = AddressTitleFragment.newInstance(city);
            ActivityUtil.addFragmentToActivity(
                    getSupportFragmentManager(), mAddressTitleFragment, R.id.select_address_title_fragment);
        }

        mSelectAddressFragment = (SelectAddressFragment) getSupportFragmentManager().findFragmentByTag(MAP_FRAGMENT);
        if (mSelectAddressFragment == null) {
            mSelectAddressFragment = SelectAddressFragment.newInstance(gcj_lat, gcj_lng);
            addMapFragment(R.id.select_address_fragment, mSelectAddressFragment);
        }
        mPoiKeyListFragment = (PoiKeyListFragment) getSupportFragmentManager().findFragmentByTag(POIKEY_FRAGMENT);
        // 没有添加就添加
        if (mPoiKeyListFragment == null) {
            mPoiKeyListFragment = PoiKeyListFragment.newInstance();
            // Added hidden, so the map is what shows first.
            addPoiKeyList(R.id.select_address_fragment, mPoiKeyListFragment);
        }
        // Create the presenter
        new MapPresenter(
                mContext,
                mDecorView,
                mAddressTitleFragment,
                mSelectAddressFragment,
                mPoiKeyListFragment,
                this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void addMapFragment(int viewId, Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(viewId, fragment, MAP_FRAGMENT);
        fragmentTransaction.commit();
    }

    public void addPoiKeyList(int viewId, Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(viewId, fragment, POIKEY_FRAGMENT);
        // Hides the field rather than the parameter, so mPoiKeyListFragment must be assigned
        // before this call, as onCreate does.
        fragmentTransaction.hide(mPoiKeyListFragment);
        fragmentTransaction.commit();
    }

    /**
     * Both fragments must already be added; the hide and show take effect together when the
     * transaction commits.
     */
    public void hidePoiKeyList() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(mPoiKeyListFragment);
        fragmentTransaction.show(mSelectAddressFragment);
        fragmentTransaction.commit();
    }

    public void showPoiKeyList() {
        FragmentManager fragmentManger = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManger.beginTransaction();
        fragmentTransaction.hide(mSelectAddressFragment);
        fragmentTransaction.show(mPoiKeyListFragment);
        fragmentTransaction.commit();
    }
}
