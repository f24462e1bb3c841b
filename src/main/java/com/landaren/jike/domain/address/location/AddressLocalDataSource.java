/*
 * Stores addresses on the device with the LitePal ORM, keeping each Address row apart from its
 * coordinates, which sit in an AddressGeo row whose addressId equals the address aid. getAddresses
 * reads every Address and attaches the first matching AddressGeo as a Geo. saveAddress inserts
 * both rows and falls back to updating them, updateAddress changes only the fields set on the
 * incoming object, and deleteAddress removes both rows for one aid. Coordinates move between Geo
 * and AddressGeo in [longitude, latitude] order, and one instance is shared through getInstance.
 */
package com.landaren.jike.domain.address.location;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.address.AddressDataSource;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.address.model.AddressGeo;
import com.landaren.jike.domain.address.model.AddressList;
import com.landaren.jike.domain.geo.Geo;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.exceptions.DataSupportException;

import rx.Observable;

public class AddressLocalDataSource implements AddressDataSource {
    private AddressLocalDataSource() {
    }

    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    private static AddressLocalDataSource INSTANCE;

    public static AddressLocalDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AddressLocalDataSource();
        }
        return INSTANCE;
    }

    @Override
    public Observable<AddressList> getAddresses(long uat) {
        // The queries run when getAddresses is called, not when the returned Observable is
        // subscribed, so the emitted list is a snapshot taken at call time; uat is only logged.
        List<Address> addressList = DataSupport.findAll(Address.class);
        Logger.d("getAddress uat "+ uat +"addressList" +addressList.toString());
        if (addressList != null && addressList.size() > 0){
            for (Address address : addressList) {
                // Geo rows are joined by matching addressId against the address aid; if several
                // match, only the first is used, and an address with no match gets no Geo set
                // here.
                List<AddressGeo> addressGeos = DataSupport.where("addressId=?", String.valueOf(address.getAid())).find(AddressGeo.class);
                if (addressGeos != null && addressGeos.size() > 0){
                    AddressGeo addressGeo = addressGeos.get(0);
                    Geo geo = new Geo();
                    // Longitude goes first, then latitude: an AddressGeo with lng 121.47 and lat
                    // 31.23 becomes coordinates {121.47, 31.23}.
                    double[] coordinates ={addressGeo.getLng() ,addressGeo.getLat()};
                    geo.coordinates = coordinates;
                    address.setGeo(geo);
                }
            }
        }
        // updatedAt is never set, so it stays at the long default 0; list is whatever findAll
        // returned, possibly empty.
        AddressList result = new AddressList();
        result.list = addressList;
        return Observable.just(result);
    }

    @Override
    public Observable<Address> createAddress(@NonNull HashMap<String, Object> params) {
        return null;
    }

    @Override
    public Observable<Address> editAddress(@NonNull String aid, @NonNull HashMap<String, Object> params) {
        return null;
    }

    @Override
    public Observable<String> deleteAddress(@NonNull String aid) {
        // Both tables are cleared for the same id, the Address rows by aid and their coordinate
        // rows by addressId, so no AddressGeo row is left pointing at a removed address.
        DataSupport.deleteAll(Address.class,"aid=?", aid);
        DataSupport.deleteAll(AddressGeo.class,"addressId=?",aid);
        return null;
    }

    @Override
    public Observable<AddressList> getAddressBySid(@NonNull String sid) {
        return null;
    }

    @Override
    public void saveAddress(Address address) {
        String aid = address.getAid();
        // An address without an aid is neither saved nor updated, because aid is the key used to
        // find the stored row and to link the AddressGeo row.
        if (aid != null){
            try{
                // saveThrows inserts the row and throws DataSupportException when the insert
                // fails, and that exception is what leads to the update path below.
                address.saveThrows();
            }catch (DataSupportException e){
                // Already stored: update the existing row instead
                List<Address> addressList = DataSupport.where("aid=?", aid).find(Address.class);
                if (addressList != null && addressList.size() > 0){
                    Address localAddress = addressList.get(0);
                    // update writes this object's values onto the stored row with the given local
                    // id, so the number of rows does not grow.
                    address.update(localAddress.getId());
                }

            }
            Geo geo = address.getGeo();
            if (geo != null){
                double[] coordinates = geo.coordinates;
                if (coordinates != null && coordinates.length >0){
                    AddressGeo addressGeo = new AddressGeo();
                    addressGeo.setAddressId(aid);
                    // Index 1 is read as latitude and index 0 as longitude, the same order
                    // getAddresses builds: {121.47, 31.23} stores lat 31.23 and lng 121.47.
                    addressGeo.setLat((coordinates)[1]);
                    addressGeo.setLng((coordinates)[0]);
                    try {
                        addressGeo.saveThrows();
                    }catch (DataSupportException addressGeoException){
                        // The coordinate row uses the same fallback as the Address row, insert
                        // first and then update, here keyed by addressId.
                        List<AddressGeo> addressGeos = DataSupport.where("addressId=?", aid).find(AddressGeo.class);
                        if (addressGeos != null && addressGeos.size() >0){
                            AddressGeo localAddressGeo =addressGeos.get(0);
                            addressGeo.update(localAddressGeo.getId());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void updateAddress(Address address) {
        // A field is copied to a fresh Address only when it is non-null, or for gender non-zero.
        // The update then carries just the values the caller supplied instead of overwriting
        // stored ones with blanks.
        String province = address.getProvince();
        String city = address.getCity();
        String district = address.getDistrict();
        String street = address.getStreet();
        String details = address.getDetails();
        String building = address.getBuilding();
        String tag = address.getTag();
        Geo geo = address.getGeo();
        String name = address.getName();
        int gender = address.getGender();
        String phone = address.getPhone();
        Address  saveAddress =  new Address();
        if (province != null) {
            saveAddress.setProvince(province);
        }
        if (building != null ) {
            saveAddress.setBuilding(building);
        }
        if (tag != null) {
            saveAddress.setTag(tag);
        }
        if (city != null) {
            saveAddress.setCity(city);
        }

        if (district != null) {
            saveAddress.setDistrict(district);
        }

        if (street != null) {
            saveAddress.setStreet(street);
        }

        if (details != null) {
            saveAddress.setDetails(details);
        }

        if (name != null) {
            saveAddress.setName(name);
        }

        if (phone != null) {
            saveAddress.setPhone(phone);
        }

        // 0 counts as an unset gender, so this method never writes a gender of 0.
        if (gender != 0) {
            saveAddress.setGender(gender);
        }
        String aid = address.getAid();
        if (aid != null){
            // Unlike saveAddress, nothing is inserted here: if no row has this aid, the address
            // fields are not stored.
            List<Address> addressList = DataSupport.where("aid=?", aid).find(Address.class);
            if (addressList != null && addressList.size() > 0) {
                Address localAddress = addressList.get(0);
                int id = localAddress.getId();
                saveAddress.update(id);
            }
            if (geo != null){
                double[] coordinates = geo.coordinates;
                if (coordinates != null && coordinates.length >0){
                    AddressGeo addressGeo = new AddressGeo();
                    addressGeo.setAddressId(aid);
                    addressGeo.setLat((coordinates)[1]);
                    addressGeo.setLng((coordinates)[0]);
                    // New coordinates only update an AddressGeo row that is already stored; when
                    // none exists for this aid, no geo row is created.
                    List<AddressGeo> addressGeoList = DataSupport.where("addressId=?", aid).find(AddressGeo.class);
                    if (addressGeoList != null && addressGeoList.size() >0){
                        AddressGeo localAddressGeo = addressGeoList.get(0);
                        addressGeo.update(localAddressGeo.getId());
                    }
                }
            }
        }
    }
}
