/*
 * Pairs the address form view with its presenter. The view has setters to fill each form field,
 * getters that return the entered values, and hooks to close the window or open the map picker.
 * The presenter covers the create and edit flows, city and building selection, posting or patching
 * an address, and the activity result and map lifecycle calls the view forwards.
 */
package com.landaren.jike.ui.address.content;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.HashMap;

public interface AddressContract {
    interface View extends IBaseView<Presenter> {

        /**
         * The fragment passes ccode to the city picker's setCityPoint and stores province and city
         * for the getters.
         */
        void setCityAndPorvice(String provice, String city,String ccode);

        void setBuilder(String builder);

        void setDetailAddress(String detailAddress);

        void setAddressTag(String tag);

        void setName(String name);

        void setGender(int gender);

        void setPhone(String phone);

        String getDetailAddress();

        String getProvince();

        String getCity();

        String getBuilder();

        String getName();

        int getGender();

        String getPhone();

        void finishWindow();

        void startMap(double lat,double longtude,String content);

        String getAddressTag();

    }

    interface Presenter extends IBasePresenter {

        void selectCity(String province, String city);

        void postAddress(@NonNull HashMap<String, Object> params);

        void patchAddress(@NonNull String aid,  @NonNull HashMap<String, Object> params);

        void initMap();

        HashMap<String,Object> getPostAddressParams();

        HashMap<String,Object> getPatchAddressParams();

        void editAddress(@NonNull Address address);

        void createAddress();

        void editBuilder();

        String getAid();

        /**
         * Receives results forwarded from the fragment, including the map picker that startMap
         * opens with request code BUILD_OK.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onStopMap();

        void onDestroyMap();


    }
}
