/*
 * Wraps each order, address, wallet, payment and coupon request of APIService in an RxJava 1
 * Observable and unwraps the server's BaseModel or NoDataModel envelope. Each method that returns
 * an Observable follows the same path: the API call yields an envelope, flatMap inspects its code,
 * a code of 0 emits the payload (or the literal "success" for envelope-only replies), and any
 * other code becomes Observable.error carrying the message HttpErrorUtil.requestError builds from
 * code and msg. All requests share the single APIService taken from RetrofitUtil when the
 * singleton is built, and no other state is kept between calls.
 */
package com.landaren.jike.domain.order.remote;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.NoDataModel;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.address.model.AddressList;
import com.landaren.jike.domain.coupon.model.CouponList;
import com.landaren.jike.domain.order.OrderDataSource;
import com.landaren.jike.domain.order.model.Order;
import com.landaren.jike.domain.order.model.OrderSlideList;
import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.domain.pay.data.ChargeModel;
import com.landaren.jike.domain.pay.data.Wallet;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import java.util.HashMap;

import rx.Observable;
import rx.functions.Func1;

public class OrderRemoteDataSource implements OrderDataSource {

    /**
     * Fixed at construction, so later calls to RetrofitUtil do not change which API object this
     * source uses.
     */
    private final APIService mApi;
    /**
     * Created lazily by getInstance and then returned on every later call.
     */
    private static OrderRemoteDataSource INSTANCE;

    private OrderRemoteDataSource() {
        mApi = RetrofitUtil.getInstance().getRequestApi();
    }

    /**
     * The first call builds the instance, which also fetches the API object; later calls return
     * that same object.
     */
    public static OrderRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new OrderRemoteDataSource();
        }
        return INSTANCE;
    }

    /**
     * Posts reqParams as a new order and emits the Order from data on code 0. Network or parsing
     * failures raised by the mApi observable never reach flatMap and arrive at the subscriber
     * unchanged.
     */
    @Override
    public Observable<Order> postOrder(HashMap<String, Object> reqParams) {
        Observable<BaseModel<Order>>  addModelObservable = mApi.postOrder(reqParams);
        return addModelObservable.flatMap(new Func1<BaseModel<Order>, Observable<? extends Order>>() {
            @Override
            public Observable<? extends Order> call(BaseModel<Order> addModel) {
                if (addModel.code == 0) {
                    Order order = addModel.data;
                    return Observable.just(order);
                }
                // Converts the server code and msg into the error text; subscribers read it back
                // with getMessage() on the plain Throwable.
                String errorMsg = HttpErrorUtil.requestError(addModel.code, addModel.msg);
                return Observable.error(new Throwable(errorMsg));
            }
        });

    }

    /**
     * Looks up addresses for sid; unlike paymentOrderByPing, a code of 0 with null data is still
     * passed on as the emitted value.
     */
    @Override
    public Observable<AddressList> getAddressBySid(String sid) {
        Observable<BaseModel<AddressList>> addressObservable = mApi.getAddressBySid(sid);
        return addressObservable.flatMap(new Func1<BaseModel<AddressList>, Observable<? extends AddressList >>() {
            @Override
            public Observable<? extends AddressList> call(BaseModel<AddressList> addrModel){
                if (addrModel.code == 0) {
                    return Observable.just(addrModel.data);

                } else {
                    String errorMsg = HttpErrorUtil.requestError(addrModel.code,
                            addrModel.msg);
                    return Observable.error(new Throwable(errorMsg));
                }
            }
        });
    }

    @Override
    public void saveAddress(Address address) {

    }

    /**
     * Always passes null as the API argument; the envelope is unwrapped the same way as in
     * postOrder.
     */
    @Override
    public Observable<Wallet> getWallet() {
        return mApi.getWallet(null).flatMap(new Func1<BaseModel<Wallet>, Observable<? extends Wallet>>() {
            @Override
            public Observable<? extends Wallet> call(BaseModel<Wallet> wallModel) {
                if (wallModel.code == 0) {
                    return Observable.just(wallModel.data);
                }
                String errorMsg = HttpErrorUtil.requestError(wallModel.code, wallModel.msg);
                return Observable.error(new Throwable(errorMsg));
            }
        });
    }

    /**
     * Pays order oid with the given mode and password; the reply carries no payload, so success is
     * signalled by emitting the constant string "success" once.
     */
    @Override
    public Observable<String> postPaymentOrder(@NonNull String oid, @NonNull String mode, @NonNull String password) {
        return mApi.postPaymentOrder(oid, mode, password).flatMap(new Func1<NoDataModel, Observable<? extends String>>() {
            @Override
            public Observable<? extends String> call(NoDataModel noDataModel) {
                if (noDataModel.code == 0) {
                    return Observable.just("success");
                }
                String errorMsg = HttpErrorUtil.requestError(noDataModel.code, noDataModel.msg);
                return Observable.error(new Throwable(errorMsg));
            }
        });
    }

    /**
     * Requests a charge for oid in the given mode and emits the Charge nested inside the
     * ChargeModel payload rather than the payload itself.
     */
    @Override
    public Observable<Charge> paymentOrderByPing(@NonNull String oid, @NonNull String mode) {
        return mApi.paymentOrderByPing(oid, mode).flatMap(new Func1<BaseModel<ChargeModel>, Observable<? extends Charge>>() {
            @Override
            public Observable<? extends Charge> call(BaseModel<ChargeModel> chargeModel) {
                // data is checked before charge is read: a code of 0 with null data takes the
                // error path, where requestError receives code 0 and the server msg.
                if (chargeModel.code == 0 && chargeModel.data != null) {
                    return Observable.just(chargeModel.data.charge);
                }
                String errorMsg = HttpErrorUtil.requestError(chargeModel.code, chargeModel.msg);
                return Observable.error(new Throwable(errorMsg));
            }
        });
    }

    /**
     * Sends action for order oid; like postPaymentOrder it emits "success" on code 0 and the
     * mapped error otherwise.
     */
    @Override
    public Observable<String> patchPaymentOrder(@NonNull String oid, @NonNull String action) {
        return mApi.patchPaymentOrder(oid, action).flatMap(new Func1<NoDataModel, Observable<? extends String>>() {
            @Override
            public Observable<? extends String> call(NoDataModel noDataModel) {
                if (noDataModel.code == 0) {
                    return Observable.just("success");
                }
                String errorMsg = HttpErrorUtil.requestError(noDataModel.code, noDataModel.msg);
                return Observable.error(new Throwable(errorMsg));
            }
        });
    }

    /**
     * Fetches one Order by oid; the emitted Order comes straight from data with no null check.
     */
    @Override
    public Observable<Order> getDetailOrder(@NonNull String oid) {
        return mApi.getDetailOrder(oid).flatMap(new Func1<BaseModel<Order>, Observable<? extends Order>>() {
            @Override
            public Observable<? extends Order> call(BaseModel<Order> taskModel) {
                if (taskModel.code == 0) {
                    return Observable.just(taskModel.data);
                }
                String errorMsg = HttpErrorUtil.requestError(taskModel.code, taskModel.msg);
                return Observable.error(new Throwable(errorMsg));
            }
        });

    }

    /**
     * uat is forwarded unchanged to getAddressList, and the AddressList payload is emitted on code
     * 0.
     */
    @Override
    public Observable<AddressList> getAddresses(@NonNull long uat) {

        Observable<BaseModel<AddressList>>  addressListModelObservable = mApi.getAddressList(uat);
        return addressListModelObservable.flatMap(new Func1<BaseModel<AddressList>, Observable<? extends AddressList>>() {
            @Override
            public Observable<? extends AddressList> call(BaseModel<AddressList> addressModel) {
                if (addressModel.code == 0) {
                    return Observable.just(addressModel.data);

                } else {
                    String errorMsg = HttpErrorUtil.requestError(addressModel.code,
                            addressModel.msg);
                    return Observable.error(new Throwable(errorMsg));
                }
            }
        });
    }

    /**
     * Hard-codes the "pending" status and passes null for both paging arguments; getOrderSlideList
     * is the variant that supplies them.
     */
    @Override
    public Observable<OrderSlideList> getOrderSlideListNoParam() {

       Observable<BaseModel<OrderSlideList>>  orderSlideListModel = mApi.getOrderListSlide("pending", null, null);
       return orderSlideListModel.flatMap(new Func1<BaseModel<OrderSlideList>, Observable<OrderSlideList>>() {
           @Override
           public Observable<OrderSlideList> call(BaseModel<OrderSlideList> orderSlideListBaseModel) {
               if (orderSlideListBaseModel.code == 0) {
                   return Observable.just(orderSlideListBaseModel.data);
               } else {
                   String errorMsg = HttpErrorUtil.requestError(orderSlideListBaseModel.code, orderSlideListBaseModel.msg);
                   return Observable.error(new Throwable(errorMsg));
               }
           }
       });
    }

    /**
     * Same endpoint as getOrderSlideListNoParam but with paging: skip and limit are turned into
     * decimal strings before the call, e.g. skip 20 and limit 10 are sent as "20" and "10".
     */
    @Override
    public Observable<OrderSlideList> getOrderSlideList(@NonNull String status, @NonNull int skip, @NonNull int limit) {
        Observable<BaseModel<OrderSlideList>>  orderSlideListModel = mApi.getOrderListSlide(status, "" + skip, "" + limit);
        return orderSlideListModel.flatMap(new Func1<BaseModel<OrderSlideList>, Observable<OrderSlideList>>() {
            @Override
            public Observable<OrderSlideList> call(BaseModel<OrderSlideList> orderSlideListBaseModel) {
                if (orderSlideListBaseModel.code == 0) {
                    return Observable.just(orderSlideListBaseModel.data);
                } else {
                    String errorMsg = HttpErrorUtil.requestError(orderSlideListBaseModel.code, orderSlideListBaseModel.msg);
                    return Observable.error(new Throwable(errorMsg));
                }
            }
        });
    }

    /**
     * Calls getOrderListBusiness instead, passing skip and limit as ints without string
     * conversion; envelope handling matches getOrderSlideList.
     */
    @Override
    public Observable<OrderSlideList> getOrderBusinessList(@NonNull String status, @NonNull int skip, @NonNull int limit) {
        Observable<BaseModel<OrderSlideList>>  orderSlideListModel = mApi.getOrderListBusiness(status, skip, limit);
        return orderSlideListModel.flatMap(new Func1<BaseModel<OrderSlideList>, Observable<OrderSlideList>>() {
            @Override
            public Observable<OrderSlideList> call(BaseModel<OrderSlideList> orderSlideListBaseModel) {
                if (orderSlideListBaseModel.code == 0) {
                    return Observable.just(orderSlideListBaseModel.data);
                } else {
                    String errorMsg = HttpErrorUtil.requestError(orderSlideListBaseModel.code, orderSlideListBaseModel.msg);
                    return Observable.error(new Throwable(errorMsg));
                }
            }
        });
    }

    /**
     * The API receives null first, then sid, then suid, which is the reverse of this method's own
     * parameter order.
     */
    @Override
    public Observable<CouponList> getMyCouponList(String suid, String sid) {

        Observable<BaseModel<CouponList>>  orderSlideListModel = mApi.getMyCouponList(null, sid, suid);
        return orderSlideListModel.flatMap(new Func1<BaseModel<CouponList>, Observable<CouponList>>() {
            @Override
            public Observable<CouponList> call(BaseModel<CouponList> orderSlideListBaseModel) {
                if (orderSlideListBaseModel.code == 0) {
                    return Observable.just(orderSlideListBaseModel.data);
                } else {
                    String errorMsg = HttpErrorUtil.requestError(orderSlideListBaseModel.code, orderSlideListBaseModel.msg);
                    return Observable.error(new Throwable(errorMsg));
                }
            }
        });
    }
}
