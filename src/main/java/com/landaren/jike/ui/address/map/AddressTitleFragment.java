/*
 * Title bar of the address picker: it keeps the city passed in at creation and forwards every edit
 * of the title text, together with that city, to the shared map presenter as a search trigger. The
 * back button closes the hosting activity, and the cancel button empties the text, which itself
 * fires a text change. The city is read from the arguments in onCreate, before initView wires the
 * listeners. setPresenter must have run before the first edit, because onTextChanged uses the
 * presenter without a check.
 */
package com.landaren.jike.ui.address.map;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.landaren.jike.R;
import com.landaren.jike.ui.fragment.BaseFragment;

/**
 * 地址选择界面标题栏，页面实现结构应用MVP
 */
public class AddressTitleFragment extends BaseFragment implements
        TextWatcher,
        AddressTitleContract.View {

    private MapContract.Presenter mPresenter;
    private AMapLocationClient mAmapClient;
    private TextView mBackView;
    private TextView mTitleView;
    private TextView mCancelView;
    private PoiSearch.Query mPoiQuery;
    private String mCity;
    private PoiResult poiResult; // poi返回的结果

    /**
     * Stores the city under the "city" argument key so it survives fragment recreation; initData
     * reads it back under the same key.
     */
    public static AddressTitleFragment newInstance(String city) {
        AddressTitleFragment addressTitleFragment = new AddressTitleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("city", city);
        addressTitleFragment.setArguments(bundle);
        return addressTitleFragment;
    }

    /**
     * 创建布局视图
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.select_address_title);
        initData();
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

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mBackView = (TextView) view.findViewById(R.id.map_back);
        mTitleView = (TextView) view.findViewById(R.id.map_name);
        mCancelView = (TextView) view.findViewById(R.id.map_cancel);

        mBackView.setTypeface(mActivity.mTypeFace);
        mCancelView.setTypeface(mActivity.mTypeFace);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through the text watcher too, so the presenter also receives the
                // empty string.
                mTitleView.setText("");
            }
        });
        mTitleView.addTextChangedListener(this);
    }

    public void initData() {
        Bundle bundle = getArguments();
        // Without arguments, as when the fragment is built without newInstance, mCity stays null
        // and null is passed on to the presenter.
        if (bundle != null) {
            mCity = bundle.getString("city");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs after each edit with the new full text; the start, before and count values from the
        // TextWatcher are passed through unchanged.
        mPresenter.onTextChange(mCity, s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
