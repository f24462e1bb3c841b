/*
 * Merchant-onboarding repository that passes every call to the remote source and adds local
 * caching only for the overview. getGeneral writes the block list returned by the server to SD
 * storage. When a reply arrives without blocks, it fills them from the last stored copy. All the
 * other methods return the remote Observable unchanged.
 */
package com.landaren.jike.domain.business;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.bankcard.data.Verified;
import com.landaren.jike.domain.business.local.BusinessLoacl;
import com.landaren.jike.domain.business.model.Block;
import com.landaren.jike.domain.business.model.BusinessGeneral;
import com.landaren.jike.domain.business.model.Certificates;
import com.landaren.jike.domain.business.model.GetCertificate;
import com.landaren.jike.domain.business.remote.BusinessRemote;
import com.landaren.jike.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * 商家入驻数据仓库
 */

public class BusinessRepository implements BusinessDataSource {

    private BusinessRemote mRemote;
    private BusinessLoacl mLocal;

    private static BusinessRepository INSTANCE;

    private BusinessRepository(BusinessRemote businessRemote, BusinessLoacl businessLoacl) {
        mRemote = businessRemote;
        mLocal = businessLoacl;
    }

    /**
     * The first call wires the shared remote and local singletons into the single repository
     * instance. Later calls return that same instance.
     */
    public static BusinessRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BusinessRepository(BusinessRemote.getInstance(),
                    BusinessLoacl.getInstance());
        }
        return INSTANCE;
    }

    @Override
    public Observable<BusinessGeneral> getGeneral() {
        return mRemote.getGeneral().flatMap(new Func1<BusinessGeneral, Observable<BusinessGeneral>>() {
            @Override
            public Observable<BusinessGeneral> call(BusinessGeneral businessGeneral) {
                // Any non-null block list from the server replaces the cached copy stored under
                // the key business_block. The cast requires the list to be an ArrayList at
                // runtime. Otherwise a ClassCastException is thrown inside flatMap and reaches
                // subscribers through onError.
                if (businessGeneral.blocks!=null&&businessGeneral.blocks.size()>=0){
                    // 将商家block缓存到本地
                    FileUtil.getInstance().saveObject2SD("business_block",
                            (ArrayList<Block>) businessGeneral.blocks);
                }else {
                    // 使用本地数据
                    List<Block>blocks = (List<Block>) FileUtil.getInstance().getObjectFromSD("business_block");
                    // A cached list is used only when it is non-empty. A null or empty cached
                    // value leaves blocks null, so the overview is emitted without blocks.
                    if (blocks!=null&&blocks.size()>0){
                        businessGeneral.blocks = blocks;
                    }
                }
                // Both branches emit the same overview object, which may now carry blocks taken
                // from the cache.
                return Observable.just(businessGeneral);
            }
        });
    }

    @Override
    public Observable<String> enrollBusiness() {
        // This method and the ones after it delegate straight to the remote source. Their results
        // and errors are therefore exactly those that BusinessRemote emits.
        return mRemote.enrollBusiness();
    }

    @Override
    public Observable<Verified> authenticationUser(@NonNull String attr) {
        return mRemote.authenticationUser(attr);
    }

    @Override
    public Observable<String> postUserIdCard(@NonNull String realname, @NonNull String cardno) {
        return mRemote.postUserIdCard(realname, cardno);
    }

    @Override
    public Observable<List<Certificates>> getCertificatesList() {
        return mRemote.getCertificatesList();
    }

    @Override
    public Observable<String> createCertificates(@NonNull HashMap<String, Object> params) {
        return mRemote.createCertificates(params);
    }

    @Override
    public Observable<String> editCertificates(String id, @NonNull HashMap<String, Object> params) {
        return mRemote.editCertificates(id, params);
    }

    @Override
    public Observable<GetCertificate> getCertificate(@NonNull String id) {
        return mRemote.getCertificate(id);
    }

}
