/*
 * Keyword search result list of the address picker. The list starts empty, and the shared map
 * presenter fills or empties it through putItems and clear. Tapping a row sends that place back to
 * the calling activity as the result and closes the activity. The adapter exists only after
 * initView, so putItems ignores calls made before the view is built.
 */
package com.landaren.jike.ui.address.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.landaren.jike.R;
import com.landaren.jike.adapter.address.MapPoiAdapter;
import com.landaren.jike.ui.fragment.BaseFragment;

import java.util.List;

public class PoiKeyListFragment extends BaseFragment implements
        PoiKeyListContract.View {

    private MapContract.Presenter mPresenter;
    private ListView mListView;
    private MapPoiAdapter mAdapter;

    public static PoiKeyListFragment newInstance() {
        return new PoiKeyListFragment();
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

    /**
     * 创建布局视图
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.poi_key_list_fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.poi_key_list);
        mAdapter = new MapPoiAdapter(mContext, R.layout.poi_item_inflater);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The item at the tapped position is one of the PoiItems the presenter supplied
                // through putItems.
                PoiItem poiItem = (PoiItem) adapterView.getItemAtPosition(position);
                resultData(poiItem);
            }
        });
    }

    /* 赋值 */
    @Override
    public void putItems(List<PoiItem> datas) {
        // Null until initView runs; results that arrive earlier are dropped rather than kept.
        if (mAdapter != null) {
            mAdapter.putItems(datas);
        }
    }

    @Override
    public void clear() {
        mAdapter.clear();
    }

    /**
     * Returns the place as RESULT_OK with the extras Latitude and Longitude as doubles and build
     * as the place title, the same keys SelectAddressFragment uses.
     */
    public void resultData(PoiItem poiItem){
        Intent intent = new Intent();
        LatLonPoint lonPoint = poiItem.getLatLonPoint();

        intent.putExtra("Latitude", lonPoint.getLatitude());
        intent.putExtra("Longitude", lonPoint.getLongitude());
        intent.putExtra("build", poiItem.getTitle());

        // Skipped when the fragment is detached or the activity is already closing, so a second
        // quick tap does not set the result again.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }
}
