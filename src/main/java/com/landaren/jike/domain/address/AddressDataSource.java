/*
 * Contract implemented by the address repository and its data sources. Calls return Observables
 * keyed by address id aid or by sid, and the two void methods persist an address after a call
 * returns it.
 */
package com.landaren.jike.domain.address;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.address.model.AddressList;

import java.util.HashMap;

import rx.Observable;

public interface AddressDataSource {
    Observable<AddressList> getAddresses(@NonNull long uat);//查询地址列表
    Observable<Address> createAddress(@NonNull HashMap<String,Object> params);
    Observable<Address> editAddress(@NonNull String aid, @NonNull HashMap<String, Object> params);
    Observable<String> deleteAddress(@NonNull String aid);
    Observable<AddressList> getAddressBySid(@NonNull String sid);

    void saveAddress(Address address);
    void updateAddress(Address address);

}
