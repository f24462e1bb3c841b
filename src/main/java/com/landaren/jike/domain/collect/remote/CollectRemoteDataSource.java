/*
 * Turns the four collect endpoints of the Retrofit APIService into Observables that emit only on
 * success. Each method calls one API method and flatMaps its response envelope: code 0 yields the
 * payload, or the string "success" for deletes. Any other code becomes an Observable.error whose
 * Throwable message comes from HttpErrorUtil.requestError. Service and user lists are fetched page
 * by page, with skip and limit passed through unchanged, and one shared instance holds the API
 * handle.
 */
package com.landaren.jike.domain.collect.remote;

import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.NoDataModel;
import com.landaren.jike.domain.collect.CollectDataSource;
import com.landaren.jike.domain.collect.model.CollectServiceListBean;
import com.landaren.jike.domain.collect.model.CollectUserListBean;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import rx.Observable;
import rx.functions.Func1;

public class CollectRemoteDataSource implements CollectDataSource {
    /**
     * Created lazily by getInstance; every later call returns this same object.
     */
    private static CollectRemoteDataSource INSTANCE;
    private final APIService mApi;

    private CollectRemoteDataSource() {
        // The API handle is taken once here and reused by all four requests.
        mApi = RetrofitUtil.getInstance().getRequestApi();
    }

    public static CollectRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CollectRemoteDataSource();
        }
        return INSTANCE;
    }

    @Override
    public Observable<CollectServiceListBean> getCollectServiceList(int skip, int limit) {

        // flatMap rather than map lets the envelope check emit either the data or an error in the
        // same stream, so subscribers see a failed code through onError instead of onNext.
        return mApi.getCollectServiceList(skip,limit).flatMap(new Func1<BaseModel<CollectServiceListBean>,
                Observable<CollectServiceListBean>>
                () {
            @Override
            public Observable<CollectServiceListBean> call(BaseModel<CollectServiceListBean> collectServiceListBeanBaseModel) {
                // Only code 0 counts as success, and the data is passed on as it arrives.
                if (collectServiceListBeanBaseModel.code == 0) {
                    return Observable.just(collectServiceListBeanBaseModel.data);
                } else {
                    // The error text is built from both the code and the server message, not from
                    // the message alone.
                    String errMsg = HttpErrorUtil.requestError(collectServiceListBeanBaseModel.code,collectServiceListBeanBaseModel.msg);
                    return Observable.error(new Throwable(errMsg));
                }
            }
        });
    }

    @Override
    public Observable<CollectUserListBean> getCollectUserList(int skip, int limit) {
        // The user list comes from the getCollectSupplierList endpoint; the envelope check below
        // mirrors getCollectServiceList.
        return mApi.getCollectSupplierList(skip, limit).flatMap(new Func1<BaseModel<CollectUserListBean>,
                Observable<CollectUserListBean>>
                () {
            @Override
            public Observable<CollectUserListBean> call(BaseModel<CollectUserListBean> collectServiceListBeanBaseModel) {
                if (collectServiceListBeanBaseModel.code == 0) {
                    return Observable.just(collectServiceListBeanBaseModel.data);
                } else {
                    String  errMsg = HttpErrorUtil.requestError(collectServiceListBeanBaseModel.code,collectServiceListBeanBaseModel.msg);
                    return Observable.error(new Throwable(errMsg));
                }
            }
        });
    }

    @Override
    public Observable<String> deleteCollectService(String sid) {
        return mApi.deleteCollectService(sid).flatMap(new Func1<NoDataModel, Observable<String>>() {
            @Override
            public Observable<String> call(NoDataModel noDataModel) {
                if (noDataModel.code == 0) {
                    // The delete response carries no data, so a successful call emits the constant
                    // string "success".
                    return Observable.just("success");
                }else{
                    String errMsg = HttpErrorUtil.requestError(noDataModel.code,noDataModel.msg);
                    return Observable.error(new Throwable(errMsg));
                }
            }
        });
    }

    @Override
    public Observable<String> deleteCollectUser(String uid) {
        return mApi.deleteCollectUser(uid).flatMap(new Func1<NoDataModel, Observable<String>>() {
            @Override
            public Observable<String> call(NoDataModel noDataModel) {
                if (noDataModel.code == 0) {
                    return Observable.just("success");
                }else{
                    String errMsg = HttpErrorUtil.requestError(noDataModel.code,noDataModel.msg);
                    return Observable.error(new Throwable(errMsg));
                }
            }
        });
    }
}
