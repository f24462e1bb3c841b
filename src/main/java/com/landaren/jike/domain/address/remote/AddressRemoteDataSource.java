/*
 * Reads and changes addresses through the Retrofit APIService taken from RetrofitUtil, turning
 * each BaseModel or NoDataModel response into an Observable of its payload. Every network method
 * applies the same rule in flatMap. A response code of 0 emits the data, and any other code
 * becomes an error whose message comes from HttpErrorUtil.requestError, built from the code and
 * the server message. saveAddress and updateAddress have empty bodies, and one instance is shared
 * through getInstance.
 */
package com.landaren.jike.domain.address.remote;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.NoDataModel;
import com.landaren.jike.domain.address.AddressDataSource;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.address.model.AddressList;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import java.util.HashMap;

import rx.Observable;
import rx.functions.Func1;

public class AddressRemoteDataSource implements AddressDataSource {
    /**
     * Obtained once in the constructor, so every call from this instance goes through the same API
     * object.
     */
    private APIService mApi;

    private AddressRemoteDataSource() {
        mApi = RetrofitUtil.getInstance().getRequestApi();
    }

    private static AddressRemoteDataSource INSTANCE;

    public static AddressRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AddressRemoteDataSource();
        }
        return INSTANCE;
    }


    @Override
    public Observable<AddressList> getAddresses(@NonNull long uat) {

        // No request is made until the returned Observable is subscribed; uat is passed straight
        // to the address list endpoint.
        return mApi
                .getAddressList(uat)
                .flatMap(new Func1<BaseModel<AddressList>, Observable<AddressList>>() {
                    @Override
                    public Observable<AddressList> call(BaseModel<AddressList> addressBaseModel) {
                        // Code 0 means success, and the payload is emitted once; any other code,
                        // say 5 with msg "m", becomes an error built from requestError(5, "m").
                        if (addressBaseModel.code == 0) {
                            return Observable.just(addressBaseModel.data);
                        } else {
                            String errorMsg = HttpErrorUtil.requestError(addressBaseModel.code, addressBaseModel.msg);
                            // The Throwable carries only the formatted message, so subscribers
                            // cannot read the raw code from it.
                            return Observable.error(new Throwable(errorMsg));
                        }
                    }
                });
    }

    @Override
    public Observable<Address> createAddress(@NonNull HashMap<String, Object> params) {
        // params is sent as given to the create endpoint, and the Address in the server's response
        // is what gets emitted.
        return mApi
                .createAddress(params)
                .flatMap(new Func1<BaseModel<Address>, Observable<Address>>() {
                    @Override
                    public Observable<Address> call(BaseModel<Address> createAddressResultBaseModel) {
                        if (createAddressResultBaseModel.code == 0) {
                            return Observable.just(createAddressResultBaseModel.data);
                        } else {
                            String errorMsg = HttpErrorUtil.requestError(createAddressResultBaseModel.code, createAddressResultBaseModel.msg);
                            return Observable.error(new Throwable(errorMsg));
                        }
                    }
                });
    }

    @Override
    public Observable<Address> editAddress(@NonNull String aid, @NonNull HashMap<String, Object> params) {
        // aid selects the address on the server and params is sent unchanged; the Address in the
        // response is emitted.
        return mApi
                .editAddress(aid, params)
                .flatMap(new Func1<BaseModel<Address>, Observable<Address>>() {
                    @Override
                    public Observable<Address> call(BaseModel<Address> addressBaseModel) {
                        if (addressBaseModel.code == 0) {
                            return Observable.just(addressBaseModel.data);
                        } else {
                            String errorMsg = HttpErrorUtil.requestError(addressBaseModel.code, addressBaseModel.msg);
                            return Observable.error(new Throwable(errorMsg));
                        }
                    }
                });
    }

    @Override
    public Observable<String> deleteAddress(@NonNull String aid) {
        return mApi
                .deleteAddress(aid)
                .flatMap(new Func1<NoDataModel, Observable<String>>() {
                    @Override
                    public Observable<String> call(NoDataModel noDataModel) {
                        if (noDataModel.code == 0) {
                            // A delete response has no data payload, so success emits the server
                            // message instead.
                            return Observable.just(noDataModel.msg);
                        } else {
                            String errorMsg = HttpErrorUtil.requestError(noDataModel.code, noDataModel.msg);
                            return Observable.error(new Throwable(errorMsg));
                        }
                    }
                });
    }

    @Override
    public Observable<AddressList> getAddressBySid(@NonNull String sid) {
        // Uses the same code check as getAddresses, but the list is requested by sid.
        return mApi
                .getAddressBySid(sid)
                .flatMap(new Func1<BaseModel<AddressList>, Observable<AddressList>>() {
                    @Override
                    public Observable<AddressList> call(BaseModel<AddressList> addressBaseModel) {
                        if (addressBaseModel.code == 0) {
                            return Observable.just(addressBaseModel.data);
                        } else {
                            String errorMsg = HttpErrorUtil.requestError(addressBaseModel.code, addressBaseModel.msg);
                            return Observable.error(new Throwable(errorMsg));
                        }
                    }
                });
    }

    @Override
    public void saveAddress(Address address) {

    }

    @Override
    public void updateAddress(Address address) {

    }
}
