/*
 * Address repository that sends every request to the remote source and keeps results in the local
 * source. getAddresses records the server's updatedAt in SharedPreferences, saves each returned
 * address and then emits what the local source returns. Create, edit and delete attach side
 * effects with doOnNext, so storage happens only after the remote call emits. saveAddress and
 * updateAddress write to the local source first, then the remote one.
 */
package com.landaren.jike.domain.address;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.landaren.jike.JiKeApp;
import com.landaren.jike.domain.address.location.AddressLocalDataSource;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.address.model.AddressList;
import com.landaren.jike.domain.address.remote.AddressRemoteDataSource;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class AddressRepository implements AddressDataSource {
    /**
     * Only the first getInstance call uses its arguments; later calls ignore them and return the
     * instance built first.
     */
    private static AddressRepository INSTANCE;

    private AddressRemoteDataSource mRemoteData;
    private AddressLocalDataSource mLocalData;

    private AddressRepository(AddressRemoteDataSource addressRemoteDataSource, AddressLocalDataSource addressLocalDataSource) {
        mRemoteData = addressRemoteDataSource;
        mLocalData = addressLocalDataSource;
    }
    public static AddressRepository getInstance(AddressRemoteDataSource addressRemoteDataSource, AddressLocalDataSource addressLocalDataSource){
        if (INSTANCE == null){
            INSTANCE = new AddressRepository(addressRemoteDataSource,addressLocalDataSource);
        }
        return INSTANCE;
    }

    @Override
    public Observable<AddressList> getAddresses(final long uat) {
        return mRemoteData.getAddresses(uat).flatMap(new Func1<AddressList, Observable<AddressList>>() {

            @Override
            public Observable<AddressList> call(AddressList addressList) {
                Context context = JiKeApp.getInstance().getApplicationContext();
                // updatedAt is stored under "addressUat" in the "config" preferences; a null list
                // puts nothing, though apply still runs.
                SharedPreferences spf = context.getSharedPreferences("config", 32768);
                SharedPreferences.Editor editor = spf.edit();
                if (addressList != null) {
                    editor.putLong("addressUat", addressList.updatedAt);
                }
                editor.apply();
                // Saving is skipped for a null or empty list, and the local read below still runs.
                if (addressList!=null && addressList.list!=null && addressList.list.size() > 0){
                    List<Address> list = addressList.list;
                    for (Address address: list){
                        saveAddress(address);
                    }
                }
                // The local read uses the caller's uat, not the updatedAt just stored, and runs
                // after the saves above.
                return mLocalData.getAddresses(uat);
            }
        });
    }

    @Override
    public Observable<Address> createAddress(@NonNull HashMap<String, Object> params) {
        // The address is saved before the subscriber receives it; if the remote call errors,
        // nothing is saved.
        return mRemoteData.createAddress(params).doOnNext(new Action1<Address>() {
            @Override
            public void call(Address address) {
                saveAddress(address);
            }
        });
    }

    @Override
    public Observable<Address> editAddress(@NonNull final String aid, @NonNull HashMap<String, Object> params) {
        return  mRemoteData.editAddress(aid,params).doOnNext(new Action1<Address>() {
            @Override
            public void call(Address address) {
                updateAddress(address);
            }
        });
    }

    @Override
    public Observable<String> deleteAddress(@NonNull final String aid) {
        return mRemoteData.deleteAddress(aid).doOnNext(new Action1<String>() {
            @Override
            public void call(String s) {
                // The local delete runs only after the remote delete emits, so a failed remote
                // delete leaves the local copy in place; aid is final so this inner class can use
                // it.
                mLocalData.deleteAddress(aid);
            }
        });
    }

    @Override
    public Observable<AddressList> getAddressBySid(@NonNull String sid) {
        // Passed straight through to the remote source, with no local caching.
        return mRemoteData.getAddressBySid(sid);
    }

    @Override
    public void saveAddress(Address address) {
        // Local storage is written first, then the remote source gets the same address.
        mLocalData.saveAddress(address);
        mRemoteData.saveAddress(address);
    }

    @Override
    public void updateAddress(Address address) {
        mLocalData.updateAddress(address);
        mRemoteData.updateAddress(address);
    }
}
