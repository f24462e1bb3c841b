/*
 * Business data source kept as a single instance, reached only through getInstance because the
 * constructor is private. It implements all eight operations of the business contract, but none of
 * them reads or writes anything: each returns null in place of an Observable.
 */
package com.landaren.jike.domain.business.local;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.bankcard.data.Verified;
import com.landaren.jike.domain.business.BusinessDataSource;
import com.landaren.jike.domain.business.model.BusinessGeneral;
import com.landaren.jike.domain.business.model.Certificates;
import com.landaren.jike.domain.business.model.GetCertificate;

import java.util.HashMap;
import java.util.List;

import rx.Observable;

public class BusinessLoacl implements BusinessDataSource {

    /**
     * Stays null until the first getInstance call, then holds that one object for the life of the
     * process.
     */
    private static BusinessLoacl INSTANCE=null;

    private BusinessLoacl() {

    }

    /**
     * Lazily creates the instance on first use; every later call returns the same object.
     */
    public static BusinessLoacl getInstance(){
        if(INSTANCE==null){
            INSTANCE=new BusinessLoacl();
        }
        return INSTANCE;
    }

    @Override
    public Observable<BusinessGeneral> getGeneral() {
        return null;
    }

    @Override
    public Observable<String> enrollBusiness() {
        return null;
    }

    @Override
    public Observable<Verified> authenticationUser(@NonNull String attr) {
        return null;
    }

    @Override
    public Observable<String> postUserIdCard(@NonNull String realname, @NonNull String cardno) {
        return null;
    }

    @Override
    public Observable<List<Certificates>> getCertificatesList() {
        return null;
    }

    @Override
    public Observable<String> createCertificates(@NonNull HashMap<String, Object> params) {
        return null;
    }

    @Override
    public Observable<String> editCertificates(String id, @NonNull HashMap<String, Object> params) {
        return null;
    }

    @Override
    public Observable<GetCertificate> getCertificate(@NonNull String id) {
        return null;
    }
}
