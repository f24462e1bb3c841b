/*
 * Declares the two halves of the address list screen: the view, which the activity implements to
 * show rows, remove a deleted row, open the create or edit screen, close, and report its launching
 * page and sid, and the presenter, which handles back, create, delete, loading and sid lookups.
 */
package com.landaren.jike.ui.address.list;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.List;

/**
 * 地址列表页
 */
public interface AddressListContract {

    interface View extends IBaseView<Presenter> {

        void finishAcitivity();

        void startCreateAddress();

        void startEditAddress(@NonNull Address address);

        void putItems(List<Address> addressList);

        void deleteItem(@NonNull Address address);

        void setAddressListBySid(List<Address> addressList, List<Address> allList);

        String getWhichPage();

        String getSid();

        void getAddressBySid();

    }

    interface Presenter extends IBasePresenter {

        void onBackPressed();

        void createAddress();

        void getAddressList(long uat);

        void deleteAddress(@NonNull Address address);

        void getAddressBySid(@NonNull String sid);
    }
}
