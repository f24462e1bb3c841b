/*
 * Network-backed business data source: each operation calls the matching APIService request and
 * flatMaps the server envelope into either its payload or an error. The envelope's code decides
 * the outcome; code 0 means success, and any other code becomes Observable.error carrying a
 * Throwable whose message HttpErrorUtil.requestError builds from code and msg. Calls answered with
 * NoDataModel have no payload and emit the fixed string "success" instead. The APIService is
 * fetched from RetrofitUtil once, when the singleton is built, and shared by all operations.
 */
package com.landaren.jike.domain.business.remote;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.NoDataModel;
import com.landaren.jike.domain.bankcard.data.Verified;
import com.landaren.jike.domain.business.BusinessDataSource;
import com.landaren.jike.domain.business.model.BusinessGeneral;
import com.landaren.jike.domain.business.model.Certificates;
import com.landaren.jike.domain.business.model.CertificatesList;
import com.landaren.jike.domain.business.model.CreateCertificate;
import com.landaren.jike.domain.business.model.GetCertificate;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class BusinessRemote implements BusinessDataSource {

    private static BusinessRemote INSTANCE = null;

    /**
     * Fetched once in the constructor and reused by every operation of this singleton.
     */
    private APIService mApi;

    private BusinessRemote() {
        mApi = RetrofitUtil.getInstance().getRequestApi();
    }

    /**
     * Lazily builds the single instance on first call, which is also when RetrofitUtil is first
     * asked for the API; later calls return that same object.
     */
    public static BusinessRemote getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BusinessRemote();
        }
        return INSTANCE;
    }

    @Override
    public Observable<BusinessGeneral> getGeneral() {
        return mApi.getGeneral().flatMap(new Func1<BaseModel<BusinessGeneral>, Observable<BusinessGeneral>>() {
            @Override
            public Observable<BusinessGeneral> call(BaseModel<BusinessGeneral> businessGeneralBaseModel) {
                // Only code is checked here, so a code 0 response whose data is null emits a null
                // item rather than an error.
                if (businessGeneralBaseModel.code == 0) {
                    return Observable.just(businessGeneralBaseModel.data);
                } else {
                    // Any nonzero code, e.g. code 1 with msg "x", becomes an error whose message
                    // is requestError(1, "x"); data is ignored.
                    return Observable.error(new Throwable(HttpErrorUtil.requestError(businessGeneralBaseModel.code, businessGeneralBaseModel.msg)));
                }
            }
        });
    }

    @Override
    public Observable<String> enrollBusiness() {
        return mApi.enrollBusiness().flatMap(new Func1<NoDataModel, Observable<String>>() {
            @Override
            public Observable<String> call(NoDataModel noDataModel) {
                // NoDataModel carries no payload, so success is signalled by the literal
                // "success"; postUserIdCard and editCertificates follow the same pattern.
                if (noDataModel.code == 0) {
                    return Observable.just("success");
                } else {
                    return Observable.error(new Throwable(HttpErrorUtil.requestError(noDataModel.code, noDataModel.msg)));
                }
            }
        });
    }

    @Override
    public Observable<Verified> authenticationUser(@NonNull String attr) {
        // Passes attr straight to the API and emits the Verified payload on code 0.
        return mApi.authenticationUser(attr).flatMap(new Func1<BaseModel<Verified>, Observable<Verified>>() {
            @Override
            public Observable<Verified> call(BaseModel<Verified> verifiedBaseModel) {
                if (verifiedBaseModel.code == 0) {
                    return Observable.just(verifiedBaseModel.data);
                } else {
                    return Observable.error(new Throwable(HttpErrorUtil.requestError(verifiedBaseModel.code, verifiedBaseModel.msg)));
                }
            }
        });
    }

    @Override
    public Observable<String> postUserIdCard(@NonNull String realname, @NonNull String cardno) {
        // Sends realname then cardno, in that order, to the API's identificationIdCard request.
        return mApi.identificationIdCard(realname, cardno).flatMap(new Func1<NoDataModel, Observable<String>>() {
            @Override
            public Observable<String> call(NoDataModel noDataModel) {
                if (noDataModel.code == 0) {
                    return Observable.just("success");
                } else {
                    return Observable.error(new Throwable(HttpErrorUtil.requestError(noDataModel.code, noDataModel.msg)));
                }
            }
        });
    }

    @Override
    public Observable<List<Certificates>> getCertificatesList() {
        return mApi.getCertificates().flatMap(new Func1<BaseModel<CertificatesList>, Observable<List<Certificates>>>() {
            @Override
            public Observable<List<Certificates>> call(BaseModel<CertificatesList> certificatesListBaseModel) {
                // Both conditions are required: a code 0 response with null data still becomes an
                // error, built from code 0 and msg.
                if (certificatesListBaseModel.code == 0 && certificatesListBaseModel.data != null) {
                    // Only data.list is emitted; updatedAt is dropped, and a null list passes
                    // through as a null item.
                    return Observable.just(certificatesListBaseModel.data.list);
                } else {
                    return Observable.error(new Throwable(HttpErrorUtil.requestError(certificatesListBaseModel.code, certificatesListBaseModel.msg)));
                }
            }
        });
    }

    @Override
    public Observable<String> createCertificates(@NonNull HashMap<String, Object> params) {
        return mApi.createCertificates(params).flatMap(new Func1<BaseModel<CreateCertificate>, Observable<String>>() {
            @Override
            public Observable<String> call(BaseModel<CreateCertificate> createCertificateBaseModel) {
                // Emits the new record's id; like the list call, null data is treated as an error
                // even when code is 0.
                if (createCertificateBaseModel.code == 0 && createCertificateBaseModel.data != null) {
                    return Observable.just(createCertificateBaseModel.data.id);
                } else {
                    return Observable.error(new Throwable(HttpErrorUtil.requestError(createCertificateBaseModel.code, createCertificateBaseModel.msg)));
                }
            }
        });
    }

    @Override
    public Observable<String> editCertificates(String id, @NonNull HashMap<String, Object> params) {
        return mApi.editCertificates(id, params).flatMap(new Func1<NoDataModel, Observable<String>>() {
            @Override
            public Observable<String> call(NoDataModel noDataModel) {
                // Sends id and params to the API; code 0 yields "success", anything else an error
                // from code and msg.
                if (noDataModel.code == 0) {
                    return Observable.just("success");
                } else {
                    return Observable.error(new Throwable(HttpErrorUtil.requestError(noDataModel.code, noDataModel.msg)));
                }
            }
        });
    }

    @Override
    public Observable<GetCertificate> getCertificate(@NonNull String id) {
        return mApi.getCertificate(id).flatMap(new Func1<BaseModel<GetCertificate>, Observable<GetCertificate>>() {
            @Override
            public Observable<GetCertificate> call(BaseModel<GetCertificate> resonBaseModel) {
                // Emits the GetCertificate payload on code 0 without checking it for null.
                if (resonBaseModel.code == 0) {
                    return Observable.just(resonBaseModel.data);
                } else {
                    return Observable.error(new Throwable(HttpErrorUtil.requestError(resonBaseModel.code, resonBaseModel.msg)));
                }
            }
        });
    }
}
