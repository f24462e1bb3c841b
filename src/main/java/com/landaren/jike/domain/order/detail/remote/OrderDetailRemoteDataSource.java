/*
 * Fetches order details, wallet data and payment results from the HTTP API and unwraps each server
 * response envelope into a plain Observable item or an error. Every method makes one APIService
 * call and flatMaps the result. A code of 0 emits the payload, while any other code becomes a
 * Throwable whose message comes from HttpErrorUtil.requestError. The class is a lazily created
 * singleton that shares one APIService obtained from RetrofitUtil.
 */
package com.landaren.jike.domain.order.detail.remote;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.NoDataModel;
import com.landaren.jike.domain.order.detail.OrderDetailDataSource;
import com.landaren.jike.domain.order.detail.model.OrderDetail;
import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.domain.pay.data.ChargeModel;
import com.landaren.jike.domain.pay.data.Wallet;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import java.util.HashMap;

import rx.Observable;
import rx.functions.Func1;

public class OrderDetailRemoteDataSource implements OrderDetailDataSource {
    private static OrderDetailRemoteDataSource INSTANCE = null;
    /**
     * Request interface from the shared Retrofit helper, obtained once in the constructor and used
     * by every call below.
     */
    private final APIService mApi;

    private OrderDetailRemoteDataSource() {
        mApi = RetrofitUtil.getInstance().getRequestApi();
    }

    public static OrderDetailRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new OrderDetailRemoteDataSource();
        }
        return INSTANCE;
    }

    @Override
    public Observable<OrderDetail> getOrderDetail(String oid) {
        // The second argument is null here; getOrderDetailJS makes the same call with "payouts" in
        // that slot and unwraps the response identically.
        Observable<BaseModel<OrderDetail>> observable = mApi.getOrderDetail(oid,null);
        return observable.flatMap(new Func1<BaseModel<OrderDetail>, Observable<OrderDetail>>() {
            @Override
            public Observable<OrderDetail> call(BaseModel<OrderDetail> orderDetailBaseModel) {
                Observable<OrderDetail> orderDetailObservable;
                // Only code 0 counts as success. For example, {code: 0, data: D} emits D and
                // completes. The data field is not null-checked, so under RxJava 1 a success with
                // no data emits null.
                if (orderDetailBaseModel.code == 0) {
                    orderDetailObservable = Observable.just(orderDetailBaseModel.data);
                } else {
                    // Both the code and the server message go to HttpErrorUtil.requestError, and
                    // the returned text becomes the message of a plain Throwable, so subscribers
                    // get a message but no typed exception or code.
                    String errMsg = HttpErrorUtil.requestError(orderDetailBaseModel.code, orderDetailBaseModel.msg);
                    orderDetailObservable = Observable.error(new Throwable(errMsg));
                }
                return orderDetailObservable;
            }
        });
    }

    @Override
    public Observable<OrderDetail> getOrderDetailJS(@NonNull String oid) {
        // Same request as getOrderDetail but with "payouts" as the second argument; the response
        // is unwrapped the same way.
        Observable<BaseModel<OrderDetail>> observable = mApi.getOrderDetail(oid,"payouts");
        return observable.flatMap(new Func1<BaseModel<OrderDetail>, Observable<OrderDetail>>() {
            @Override
            public Observable<OrderDetail> call(BaseModel<OrderDetail> orderDetailBaseModel) {
                Observable<OrderDetail> orderDetailObservable;
                if (orderDetailBaseModel.code == 0) {
                    orderDetailObservable = Observable.just(orderDetailBaseModel.data);
                } else {
                    String errMsg = HttpErrorUtil.requestError(orderDetailBaseModel.code, orderDetailBaseModel.msg);
                    orderDetailObservable = Observable.error(new Throwable(errMsg));
                }
                return orderDetailObservable;
            }
        });
    }

    @Override
    public Observable<OrderDetail> patchOrderDetail(String oid, HashMap<String, Object> hashMap) {
        // The map is passed to the API unchanged; on code 0 the OrderDetail in the response is
        // emitted.
        Observable<BaseModel<OrderDetail>> observable = mApi.patchOrderDetail(oid, hashMap);
        return observable.flatMap(new Func1<BaseModel<OrderDetail>, Observable<OrderDetail>>() {
            @Override
            public Observable<OrderDetail> call(BaseModel<OrderDetail> orderDetailBaseModel) {
                Observable<OrderDetail> orderDetailObservable;
                if (orderDetailBaseModel.code == 0) {
                    orderDetailObservable = Observable.just(orderDetailBaseModel.data);
                } else {
                    String errMsg = HttpErrorUtil.requestError(orderDetailBaseModel.code, orderDetailBaseModel.msg);
                    orderDetailObservable = Observable.error(new Throwable(errMsg));
                }
                return orderDetailObservable;
            }
        });
    }

    @Override
    public Observable<Wallet> getWallet() {
        // Requests the wallet with a null argument and applies the same code-0 unwrapping.
        Observable<BaseModel<Wallet>> observable = mApi.getWallet(null);
        return observable.flatMap(new Func1<BaseModel<Wallet>, Observable<Wallet>>() {
            @Override
            public Observable<Wallet> call(BaseModel<Wallet> walletBaseModel) {
                Observable<Wallet> walletObservable;
                if (walletBaseModel.code == 0) {
                    walletObservable = Observable.just(walletBaseModel.data);
                } else {
                    String errMsg = HttpErrorUtil.requestError(walletBaseModel.code, walletBaseModel.msg);
                    walletObservable = Observable.error(new Throwable(errMsg));
                }
                return walletObservable;
            }
        });
    }

    @Override
    public Observable<String> postPaymentOrder(@NonNull String oid, @NonNull String mode, @NonNull String pwd) {
        Observable<NoDataModel> observable = mApi.postPaymentOrder(oid, mode, pwd);
        return observable.flatMap(new Func1<NoDataModel, Observable<String>>() {
            @Override
            public Observable<String> call(NoDataModel noDataModel) {
                Observable<String> stringObservable;
                if (noDataModel.code == 0) {
                    // The response carries no payload, so success is signalled by the fixed string
                    // "success" rather than by server data.
                    stringObservable = Observable.just("success");//非0为失败，0为成功
                } else {
                    String errMsg = HttpErrorUtil.requestError(noDataModel.code, noDataModel.msg);
                    stringObservable = Observable.error(new Throwable(errMsg));
                }
                return stringObservable;
            }
        });
    }

    @Override
    public Observable<Charge> paymentOrderByPing(@NonNull String oid, @NonNull String channel) {
        Observable<BaseModel<ChargeModel>> observable = mApi.paymentOrderByPing(oid,channel);
        return observable.flatMap(new Func1<BaseModel<ChargeModel>, Observable<Charge>>() {
            @Override
            public Observable<Charge> call(BaseModel<ChargeModel> chargeBaseModel) {
                Observable<Charge> chargeModelObservable;
                // Unlike the other methods, success also needs a non-null data field, because the
                // charge is read from data.charge. A code-0 response without data takes the error
                // branch, so requestError is then called with code 0.
                if (chargeBaseModel.code == 0 && chargeBaseModel.data != null) {
                    chargeModelObservable = Observable.just(chargeBaseModel.data.charge);
                } else {
                    String errMsg = HttpErrorUtil.requestError(chargeBaseModel.code, chargeBaseModel.msg);
                    chargeModelObservable = Observable.error(new Throwable(errMsg));
                }
                return chargeModelObservable;
            }
        });
    }
}
