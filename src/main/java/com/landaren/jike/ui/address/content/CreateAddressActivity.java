/*
 * Hosts the address form and its title bar for both creating and editing. An address in the launch
 * intent selects edit mode and its title; without one the screen creates a new address. It builds
 * an AddressPresenter over the repository and both fragments. The title's right button submits the
 * presenter's parameters as a post, or as a patch with the address id, and back press first closes
 * an open city picker.
 */
package com.landaren.jike.ui.address.content;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.landaren.jike.R;
import com.landaren.jike.domain.address.AddressRepository;
import com.landaren.jike.domain.address.location.AddressLocalDataSource;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.address.remote.AddressRemoteDataSource;
import com.landaren.jike.presenter.address.AddressPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.title.TitleFragment;
import com.landaren.jike.util.ActivityUtil;
import com.landaren.jike.util.SnackbarUtil;

import java.util.HashMap;

public class CreateAddressActivity extends BaseActivity {
    private AddressFragment mAddressFragment;
    private TitleFragment mTitleFragment;
    private String mTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_address_activity);
        // A null extra means create mode. The title chosen here also decides later which request
        // the right button sends.
        final Address address = getIntent().getParcelableExtra("address");
        if (address == null){
            mTitle = "创建地址";
        }else {
            mTitle = "编辑地址";
        }
        // After recreation the fragment manager restores the fragments, so new ones are added only
        // when none exist, which avoids duplicates.
        mAddressFragment = (AddressFragment) getSupportFragmentManager().findFragmentById(R.id.address_fragment);
        if (mAddressFragment == null) {
            mAddressFragment = AddressFragment.newInstance(address);
            ActivityUtil.addFragmentToActivity(getSupportFragmentManager(), mAddressFragment, R.id.address_fragment);
        }
        mTitleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        if (mTitleFragment == null) {
            mTitleFragment = TitleFragment.newInstance(mTitle, getResources().getString(R.string.finish_icon));
            ActivityUtil.addFragmentToActivity(getSupportFragmentManager(), mTitleFragment, R.id.title_fragment);
        }
        // Receives both fragments and the decor view, along with the repository built from the
        // remote and local sources.
        final AddressPresenter addressPresenter = new AddressPresenter(this,mDecorView, AddressRepository.getInstance(AddressRemoteDataSource.getInstance(), AddressLocalDataSource.getInstance()), mAddressFragment, mTitleFragment);

        mTitleFragment.setOnRightClickListener(new TitleFragment.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // Both branches send the parameters from getPostAddressParams; in edit mode they
                // go with the id from getAid.
                HashMap<String,Object> hashMap = addressPresenter.getPostAddressParams();
                if (mTitle.equals("创建地址")){
                    addressPresenter.postAddress(hashMap);
                }else if (mTitle.equals("编辑地址")){
                    String aid = addressPresenter.getAid();
                    addressPresenter.patchAddress(aid,hashMap);
                }else {
                    SnackbarUtil.getInstance().make(mDecorView,"数据不完整",0);
                }

            }
        });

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

    @Override
    public void onBackPressed() {
        // Back press closes an open city picker instead of leaving the screen.
        if (mAddressFragment.getPoPStatus()){
            mAddressFragment.dismissCityPickerView();
        }else {
            super.onBackPressed();
        }

    }
}
