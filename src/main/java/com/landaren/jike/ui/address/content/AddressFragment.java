/*
 * Form fragment for creating or editing an address, with fields for province and city, building,
 * detail address, tag, name, gender and phone; every action is handed to an
 * AddressContract.Presenter. newInstance puts an existing address into the arguments, and initData
 * uses their presence to call editAddress or createAddress. The presenter fills the fields through
 * the setters and reads them back through the getters. Lifecycle callbacks forward subscribe,
 * unsubscribe, map stop and destroy, and activity results to it, and setPresenter must run before
 * the view is built because initView calls the presenter.
 */
package com.landaren.jike.ui.address.content;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.ui.address.map.SelectAddressActivity;
import com.landaren.jike.ui.fragment.BaseFragment;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.util.StringUtil;
import com.landaren.jike.view.CityPickerView;

public class AddressFragment extends BaseFragment implements AddressContract.View,View.OnClickListener{
    private AddressContract.Presenter mPresenter;
    private String mProvince;
    private String mCity;
    private String mCcode;
    private TextView mProviceView;
    private TextView mBuildView;
    private EditText mDetailView;
    private EditText mTagView;
    private Address mAddress;
    private RelativeLayout mProviceParentView;
    private CityPickerView mCityPickerView;
    private LinearLayout ll_women;
    private LinearLayout ll_man;
    private TextView tv_women;
    private TextView tv_man;
    private EditText et_name;
    private EditText et_phone;
    private TextView tv_login;


    /**
     * Request code for the map picker started in startMap; its result returns through
     * onActivityResult to the presenter.
     */
    public static final int BUILD_OK = 1;

    /**
     * With a null address no arguments are set, which initData later reads as the create case.
     */
    public static AddressFragment newInstance(Address address) {
        AddressFragment fragment = new AddressFragment();
        if (address != null){
            Bundle args = new Bundle();
            args.putParcelable("address", address);
            fragment.setArguments(args);
        }
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.address_fragment);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPresenter.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter's subscription lasts from onResume to onPause, so it is renewed each time
        // the fragment returns to the foreground.
        mPresenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.onStopMap();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.onDestroyMap();
    }

    @Override
    public void initView(View root, Bundle savedInstanceState) {
        super.initView(root, savedInstanceState);
        mProviceParentView = (RelativeLayout) root.findViewById(R.id.provice_viewgroup);
        mProviceView = (TextView) root.findViewById(R.id.provice_right_text);
        mBuildView = (TextView) root.findViewById(R.id.build_right_text);
        mDetailView = (EditText) root.findViewById(R.id.detail_address_right_text);
        mTagView = (EditText) root.findViewById(R.id.tag_right_text);
        et_name = (EditText) root.findViewById(R.id.et_name);
        et_phone = (EditText) root.findViewById(R.id.et_phone);
        ll_women = (LinearLayout) root.findViewById(R.id.ll_women);
        ll_man = (LinearLayout) root.findViewById(R.id.ll_man);
        tv_women = (TextView) root.findViewById(R.id.tv_women);
        tv_man = (TextView) root.findViewById(R.id.tv_man);
        tv_login = (TextView) root.findViewById(R.id.tv_login);
        // The gender labels use the icon font loaded by the hosting activity.
        tv_man.setTypeface(mActivity.mTypeFace);
        tv_women.setTypeface(mActivity.mTypeFace);

        ll_women.setOnClickListener(this);
        ll_man.setOnClickListener(this);
        // Gender starts as man. Exactly one of the two labels is enabled, and getGender reads the
        // choice from which one it is.
        tv_man.setEnabled(true);
        tv_women.setEnabled(false);

        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, LoginActivity.class));
            }
        });

        mBuildView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.editBuilder();
            }
        });

        // The picker must exist before the province row's listener and before initData, whose
        // presenter calls may reach setCityAndPorvice and its setCityPoint.
        initCity();
        mProviceParentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCityPickerView.show();
            }
        });

        initData();

        // Shows the login prompt only when no user id is stored; otherwise its visibility is left
        // as laid out.
        if (AppConfig.getInstance().getUid()==null){
            tv_login.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void setPresenter(@NonNull AddressContract.Presenter presenter) {
        mPresenter = presenter;
    }


    /**
     * A non-null arguments bundle always holds an address, because newInstance sets arguments only
     * for one, so its presence selects edit over create.
     */
    public void initData(){
       Bundle bundle = getArguments();
        if (bundle != null){
            mAddress = bundle.getParcelable("address");
            mPresenter.editAddress(mAddress);
        }else {
            mPresenter.createAddress();
        }
    }

    public void initCity(){
        mCityPickerView = new CityPickerView(mContext);
        mCityPickerView.createPick(); //初始化选择器
        mCityPickerView.setOnSelectCity(new CityPickerView.OnSelectCityListenter() {
            @Override
            public void selectCity(String city,String pcode,String ccode) {
                // The picker text is split on spaces: part 0 is the province, part 1 the city. For
                // example "A B" gives province "A" and city "B". The text needs at least two
                // parts.
                String arr[] =  city.split(" ");
                String province = arr[0];
                String realCity = arr[1];
                mProviceView.setText(city);
                mPresenter.selectCity(province,realCity);
                // Only mCcode is replaced here; mProvince and mCity keep their old values until
                // setCityAndPorvice runs, and the presenter gets the new names through selectCity.
                mCcode = ccode;
            }
        });

    }

    @Override
    public void setCityAndPorvice(String provice, String city,String ccode) {
        mProvince = provice;
        mCity = city;
        mCcode = ccode;
        mCityPickerView.setCityPoint(mCcode);
        if (provice != null && city !=null){
            mProviceView.setText(provice + " " + city);
        }else if (provice != null){
            mProviceView.setText(provice);
        }else if (city != null){
            mProviceView.setText(city);
        }else {
            mProviceView.setText("");
        }
    }

    @Override
    public void setBuilder(String builder) {
        if (builder != null){
            mBuildView.setText(builder);
        }else {
            mBuildView.setText("");
        }
    }

    @Override
    public void setDetailAddress(String detailAddress) {
        if (detailAddress != null){
            mDetailView.setText(detailAddress);
            // Puts the cursor after the text, e.g. at 12 for a 12-character address.
            mDetailView.setSelection(detailAddress.length());
        }else {
            mDetailView.setText("");
        }

    }

    @Override
    public void setAddressTag(String tag) {
        if (tag != null){
            mTagView.setText(tag);
            mTagView.setSelection(tag.length());
        }else {
           mTagView.setText("");
        }
    }

    /**
     * A null or empty name leaves the field untouched rather than clearing it.
     */
    @Override
    public void setName(String name) {
        if (name !=null && !"".equals(name)){
            et_name.setText(name);
            et_name.setSelection(name.length());
        }
    }


    @Override
    public void setGender(int gender) {
        // 1 is man and 2 is woman, and 0 keeps the current choice. Any other value disables both
        // labels, so getGender then returns 0.
        if (gender != 0){
            tv_man.setEnabled(gender==1);
            tv_women.setEnabled(gender==2);
        }

    }

    @Override
    public void setPhone(String phone) {
        // A value that fails StringUtil.isMobile is ignored, and the field keeps its text.
        if (phone !=null && StringUtil.isMobile(phone)){
            et_phone.setText(phone);
            et_phone.setSelection(phone.length());
        }
    }

    @Override
    public String getDetailAddress() {
        return mDetailView.getText().toString();
    }

    @Override
    public String getProvince() {
        return mProvince;
    }

    @Override
    public String getCity() {
        return mCity;
    }

    @Override
    public String getBuilder() {
        return mBuildView.getText().toString();
    }

    @Override
    public String getName() {
        return et_name.getText().toString();
    }

    @Override
    public int getGender() {
        // One enabled label gives 1 for man or 2 for woman; both or neither enabled gives 0.
        if (tv_man.isEnabled() && !tv_women.isEnabled()) {
            return 1;
        } else if (tv_women.isEnabled() && !tv_man.isEnabled()) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public String getPhone() {
        return et_phone.getText().toString();
    }

    @Override
    public void finishWindow() {
        mActivity.finish();
    }

    @Override
    public void startMap(double lat, double longtude,String content) {
        // The map picker gets the coordinates and the content text under the extras Latitude,
        // Longitude and city.
        Intent intent=new Intent(mActivity,SelectAddressActivity.class);
        intent.putExtra("Latitude",lat);
        intent.putExtra("Longitude",longtude);
        intent.putExtra("city",content);
        startActivityForResult(intent,BUILD_OK);
    }

    @Override
    public String getAddressTag() {
        return mTagView.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Tapping either row enables its label and disables the other, so exactly one stays
        // selected.
        switch (v.getId()){
            case R.id.ll_women:
                tv_man.setEnabled(false);
                tv_women.setEnabled(true);
                break;
            case R.id.ll_man:
                tv_man.setEnabled(true);
                tv_women.setEnabled(false);
                break;
        }

    }

    /**
     * True while the city picker is showing; the activity checks this on back press.
     */
    public boolean getPoPStatus(){
        return mCityPickerView.isShow();
    }

    public void dismissCityPickerView(){
        mCityPickerView.dismiss();
    }
}
