/*
 * Performs the order payment, transfer and order detail requests through the API from RetrofitUtil
 * and unwraps each response envelope. Every method follows one shape: call mApi, then flatMap the
 * envelope so code 0 yields a one-item stream and any other code yields onError with a message
 * from HttpErrorUtil.requestError. The account calls receive a NoDataModel and emit a String, the
 * Ping calls receive a BaseModel of ChargeModel and emit its Charge, and the detail calls emit the
 * OrderDetail itself. The instance is a lazy singleton created on the first getInstance call.
 */
package com.landaren.jike.domain.webview.remote;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.NoDataModel;
import com.landaren.jike.domain.order.detail.model.OrderDetail;
import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.domain.pay.data.ChargeModel;
import com.landaren.jike.domain.webview.WebViewDataSource;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import java.util.HashMap;

import rx.Observable;
import rx.functions.Func1;

public class WebViewRemoteDataSource implements WebViewDataSource {
    private static WebViewRemoteDataSource INSTANCE = null;
    /**
     * Set once in the constructor and shared by every request this singleton makes.
     */
    private APIService mApi;

    private WebViewRemoteDataSource(){
        mApi = RetrofitUtil.getInstance().getRequestApi();
    }

    /**
     * Only the first call runs the constructor, so RetrofitUtil.getInstance is consulted once for
     * this class.
     */
    public static WebViewRemoteDataSource getInstance(){
        if(INSTANCE == null){
            INSTANCE = new WebViewRemoteDataSource();
        }

        return INSTANCE;
    }

    @Override
    public Observable<String> payOrderByAccount(@NonNull String oid, @NonNull String mode,
                                                @NonNull String password) {
        // NoDataModel is read only for its code and msg here, so on code 0 the stream emits the
        // fixed text "success" rather than a server value.
        return mApi.postPaymentOrder(oid, mode, password)
                .flatMap(new Func1<NoDataModel, Observable<String>>() {
                    @Override
                    public Observable<String> call(NoDataModel noDataModel) {
                        Observable<String> observable = null;
                        if(noDataModel.code == 0){
                            observable = Observable.just("success");
                        }else{
                            String errMsg = HttpErrorUtil.requestError(noDataModel.code, noDataModel.msg);
                            // Wrapping the message in a Throwable makes subscribers receive it
                            // through onError, where getMessage returns it.
                            observable = Observable.error(new Throwable(errMsg));
                        }
                        return observable;
                    }
                });
    }

    @Override
    public Observable<Charge> payOrderByPing(@NonNull String oid, @NonNull String mode) {
        return mApi.paymentOrderByPing(oid, mode)
                .flatMap(new Func1<BaseModel<ChargeModel>, Observable<Charge>>() {
                    @Override
                    public Observable<Charge> call(BaseModel<ChargeModel> chargeBaseModel) {
                        Observable<Charge> observable = null;
                        // Unlike the NoDataModel paths, success here also needs data present,
                        // because data.charge is read; code 0 with no data goes to the error
                        // branch, where the message is built from that code 0.
                        if(chargeBaseModel.code == 0 && chargeBaseModel.data != null){
                            observable = Observable.just(chargeBaseModel.data.charge);
                        }else{
                            String errMsg = HttpErrorUtil.requestError(chargeBaseModel.code, chargeBaseModel.msg);
                            observable = Observable.error(new Throwable(errMsg));
                        }
                        return observable;
                    }
                });
    }

    @Override
    public Observable<Charge> transferByPing(@NonNull HashMap<String, Object> param) {
        // Same unwrapping as payOrderByPing, but the request body is the whole param map rather
        // than oid and mode.
        return mApi.postPaymentsForOther(param)
                .flatMap(new Func1<BaseModel<ChargeModel>, Observable<Charge>>() {
                    @Override
                    public Observable<Charge> call(BaseModel<ChargeModel> chargeModelBaseModel) {
                        Observable<Charge> observable = null;
                        if(chargeModelBaseModel.code == 0 && chargeModelBaseModel.data != null){
                            observable = Observable.just(chargeModelBaseModel.data.charge);
                        }else{
                            String errorMsg = HttpErrorUtil.requestError(chargeModelBaseModel.code
                                    , chargeModelBaseModel.msg);
                            observable = Observable.error(new Throwable(errorMsg));
                        }
                        return observable;
                    }
                });
    }

    @Override
    public Observable<String> transferByAccount(@NonNull HashMap<String, Object> param) {
        // The request goes to postPaymentsForAccount with the caller's map, and the response is
        // read as a NoDataModel like payOrderByAccount's.
        return mApi.postPaymentsForAccount(param)
                .flatMap(new Func1<NoDataModel, Observable<String>>() {
                    @Override
                    public Observable<String> call(NoDataModel noDataModel) {
                        Observable<String> observable = null;
                        if(noDataModel.code == 0){
                            // On success this emits the server's msg rather than a fixed string,
                            // unlike payOrderByAccount.
                            observable = Observable.just(noDataModel.msg);
                        }else{
                            String errorMsg = HttpErrorUtil.requestError(noDataModel.code
                                    , noDataModel.msg);
                            observable = Observable.error(new Throwable(errorMsg));
                        }
                        return observable;
                    }
                });
    }

    @Override
    public Observable<OrderDetail> getOrderDetail(@NonNull String oid) {
        // The fixed "payouts" value is sent as the second argument with every detail request.
        return mApi.getOrderDetail(oid, "payouts")
                .flatMap(new Func1<BaseModel<OrderDetail>, Observable<OrderDetail>>() {
                    @Override
                    public Observable<OrderDetail> call(BaseModel<OrderDetail> orderDetailBaseModel) {
                        Observable<OrderDetail> observable = null;
                        // Only the code is checked, so data is emitted as received.
                        if(orderDetailBaseModel.code == 0){
                            observable = Observable.just(orderDetailBaseModel.data);
                        }else{
                            String errMsg = HttpErrorUtil.requestError(orderDetailBaseModel.code
                                    , orderDetailBaseModel.msg);
                            observable = Observable.error(new Throwable(errMsg));
                        }
                        return observable;
                    }
                });
    }

    @Override
    public Observable<OrderDetail> patchOrderDetail(@NonNull String oid,
                                                    @NonNull HashMap<String, Object> params) {
        // Sends params for oid and unwraps the returned OrderDetail with the same code 0 check as
        // getOrderDetail.
        return mApi.patchOrderDetail(oid, params)
                .flatMap(new Func1<BaseModel<OrderDetail>, Observable<OrderDetail>>() {
                    @Override
                    public Observable<OrderDetail> call(BaseModel<OrderDetail> orderDetailBaseModel) {
                        // Left null until a branch assigns it; both branches do, so the returned
                        // stream is never null.
                        Observable<OrderDetail> observable = null;
                        if(orderDetailBaseModel.code == 0){
                            observable = Observable.just(orderDetailBaseModel.data);
                        }else{
                            String errMsg = HttpErrorUtil.requestError(orderDetailBaseModel.code
                                    , orderDetailBaseModel.msg);
                            observable = Observable.error(new Throwable(errMsg));
                        }
                        return observable;
                    }
                });
    }
}
