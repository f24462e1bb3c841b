/*
 * Network side of PayDataSource. Every API call goes through the APIService obtained from
 * RetrofitUtil, and flatMap turns the response envelope into a plain stream. A code of 0 means
 * success and emits a payload: the data itself, a field of data, or the msg text. Any other code
 * becomes Observable.error carrying the message from HttpErrorUtil.requestError. Some methods also
 * require data to be non-null, so a success code with an empty body is reported through the same
 * error path. saveWallet sends nothing to the network; instead it copies passset into AppConfig,
 * where PayLocalDataSource.getPassset reads it.
 */
package com.landaren.jike.domain.pay.remote;

import android.support.annotation.NonNull;
import android.widget.Toast;

import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.NoDataModel;
import com.landaren.jike.domain.account.user.Sms;
import com.landaren.jike.domain.pay.PayDataSource;
import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.domain.pay.data.ChargeModel;
import com.landaren.jike.domain.pay.data.TransactionDetail;
import com.landaren.jike.domain.pay.data.TransactionList;
import com.landaren.jike.domain.pay.data.TransferResult;
import com.landaren.jike.domain.pay.data.Verif;
import com.landaren.jike.domain.pay.data.Wallet;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import java.util.HashMap;

import rx.Observable;
import rx.functions.Func1;

/**
 * 远程数据仓库
 */

public class PayRemoteDataSource implements PayDataSource {

    private static PayRemoteDataSource INSTANCE;
    private APIService mApi;

    private PayRemoteDataSource() {
        // The API proxy is fetched once in the constructor, so the shared instance keeps using the
        // same APIService for its whole lifetime.
        mApi = RetrofitUtil.getInstance().getRequestApi();
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static PayRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PayRemoteDataSource();
        }
        return INSTANCE;
    }

    @Override
    public Observable<Wallet> getWallet() {
        // A null attribute requests the wallet without the extra argument that
        // getWalletFromRemote(attr) supplies.
        return mApi.getWallet(null)
                .flatMap(new Func1<BaseModel<Wallet>, Observable<Wallet>>() {
                    @Override
                    public Observable<Wallet> call(BaseModel<Wallet> walletBaseModel) {
                        // Only code 0 counts as success, and data is emitted as received, with no
                        // null check, unlike checkSmsCode.
                        if (walletBaseModel.code == 0) {
                            return Observable.just(walletBaseModel.data);
                        } else {
                            String error = HttpErrorUtil.requestError(walletBaseModel.code, walletBaseModel.msg);
                            // Wrapping the text in a Throwable sends a server-side rejection to
                            // onError, so subscribers handle it in the same place as a transport
                            // failure.
                            return Observable.error(new Throwable(error));
                        }
                    }
                });
    }

    @Override
    public Observable<Wallet> getWalletFromRemote() {
        // Delegates to getWallet, so both entry points issue the same request with a null
        // attribute.
        return getWallet();
    }

    @Override
    public Observable<Wallet> getWalletFromRemote(@NonNull String attr) {
        // attr is forwarded unchanged, and the response is handled exactly as in getWallet.
        return mApi.getWallet(attr)
                .flatMap(new Func1<BaseModel<Wallet>, Observable<Wallet>>() {
                    @Override
                    public Observable<Wallet> call(BaseModel<Wallet> walletBaseModel) {
                        if (walletBaseModel.code == 0) {
                            return Observable.just(walletBaseModel.data);
                        } else {
                            String error = HttpErrorUtil.requestError(walletBaseModel.code, walletBaseModel.msg);
                            return Observable.error(new Throwable(error));
                        }
                    }
                });
    }

    @Override
    public Observable<String> getSmsCode(@NonNull String mobile, @NonNull String type) {
        // mobile and type are forwarded as given; on success the server's msg text is emitted and
        // the Sms payload is ignored.
        return mApi.getSmsCode(mobile, type)
                .flatMap(new Func1<BaseModel<Sms>, Observable<String>>() {
                    @Override
                    public Observable<String> call(BaseModel<Sms> noDataModel) {
                        if (noDataModel.code == 0) {
                            return Observable.just(noDataModel.msg);
                        } else {
                            String error = HttpErrorUtil.requestError(noDataModel.code, noDataModel.msg);
                            return Observable.error(new Throwable(error));
                        }
                    }
                });
    }

    @Override
    public Observable<String> checkSmsCode(@NonNull String mobile, @NonNull String smscode) {
        return mApi.checkSmsCode(mobile, smscode)
                .flatMap(new Func1<BaseModel<Verif>, Observable<String>>() {
                    @Override
                    public Observable<String> call(BaseModel<Verif> stringBaseModel) {
                        // data must also be present, so a code-0 response without a body goes to
                        // requestError with code 0 and becomes an error.
                        if (stringBaseModel.code == 0 && stringBaseModel.data != null) {
                            // The emitted verif string is of the kind setPassword takes as its
                            // verif argument.
                            return Observable.just(stringBaseModel.data.verif);
                        } else {
                            String error = HttpErrorUtil.requestError(stringBaseModel.code, stringBaseModel.msg);
                            return Observable.error(new Throwable(error));
                        }
                    }
                });
    }

    @Override
    public Observable<String> setPassword(@NonNull String pass, @NonNull String verif) {
        return mApi.setPassword(pass, verif)
                .flatMap(new Func1<NoDataModel, Observable<String>>() {
                    @Override
                    public Observable<String> call(NoDataModel noDataModel) {
                        // NoDataModel has no payload, so success emits only the server's msg.
                        if (noDataModel.code == 0) {
                            return Observable.just(noDataModel.msg);
                        } else {
                            String error = HttpErrorUtil.requestError(noDataModel.code, noDataModel.msg);
                            return Observable.error(new Throwable(error));
                        }
                    }
                });
    }

    @Override
    public Observable<String> checkOldPassword(@NonNull String pass) {
        return mApi.checkOldPassword(pass)
                .flatMap(new Func1<BaseModel<Verif>, Observable<String>>() {
                    @Override
                    public Observable<String> call(BaseModel<Verif> stringBaseModel) {
                        // Same rule as checkSmsCode: success needs both code 0 and a non-null data
                        // field before the verif string is emitted.
                        if (stringBaseModel.code == 0 && stringBaseModel.data != null) {
                            return Observable.just(stringBaseModel.data.verif);
                        } else {
                            String error = HttpErrorUtil.requestError(stringBaseModel.code, stringBaseModel.msg);
                            return Observable.error(new Throwable(error));
                        }
                    }
                });
    }

    @Override
    public Observable<String> getPassset() {
        return null;
    }

    @Override
    public Observable<TransactionList> getTransactions(int skip, int limit, long uat) {
        // skip, limit and uat are passed through untouched, so paging depends entirely on the
        // caller; on success the whole TransactionList, including its updatedAt, is emitted.
        return mApi.getTransactions(skip, limit, uat)
                .flatMap(new Func1<BaseModel<TransactionList>, Observable<TransactionList>>() {
                    @Override
                    public Observable<TransactionList> call(BaseModel<TransactionList> transactionListBaseModel) {
                        if (transactionListBaseModel.code == 0) {
                            return Observable.just(transactionListBaseModel.data);
                        } else {
                            String error = HttpErrorUtil.requestError(transactionListBaseModel.code,
                                    transactionListBaseModel.msg);
                            return Observable.error(new Throwable(error));
                        }
                    }
                });
    }

    @Override
    public Observable<TransactionDetail> getTransactionDetail(@NonNull String id) {
        return mApi.getTransactionDetail(id)
                .flatMap(new Func1<BaseModel<TransactionDetail>, Observable<TransactionDetail>>() {
                    @Override
                    public Observable<TransactionDetail> call(BaseModel<TransactionDetail> transactionDetailBaseModel) {
                        // Success emits data as received, without a null check.
                        if (transactionDetailBaseModel.code == 0) {
                            return Observable.just(transactionDetailBaseModel.data);
                        } else {
                            String error = HttpErrorUtil.requestError(transactionDetailBaseModel.code,
                                    transactionDetailBaseModel.msg);
                            return Observable.error(new Throwable(error));
                        }
                    }
                });
    }

    @Override
    public Observable<String> postPaymentsForAccount(@NonNull HashMap<String, Object> params) {
        // The params map is sent as is, and success emits the msg text, since this request returns
        // no payload.
        return mApi.postPaymentsForAccount(params)
                .flatMap(new Func1<NoDataModel, Observable<String>>() {
                    @Override
                    public Observable<String> call(NoDataModel noDataModel) {
                        if (noDataModel.code == 0) {
                            return Observable.just(noDataModel.msg);
                        } else {
                            String error = HttpErrorUtil.requestError(noDataModel.code, noDataModel.msg);
                            return Observable.error(new Throwable(error));
                        }
                    }
                });
    }

    @Override
    public Observable<Charge> postPaymentsForOther(@NonNull HashMap<String, Object> params) {
        return mApi.postPaymentsForOther(params)
                .flatMap(new Func1<BaseModel<ChargeModel>, Observable<Charge>>() {
                    @Override
                    public Observable<Charge> call(BaseModel<ChargeModel> chargeModelBaseModel) {
                        // Requires a non-null ChargeModel; the inner charge is not checked, so a
                        // present envelope with an empty charge is still emitted as a success.
                        if (chargeModelBaseModel.code == 0 && chargeModelBaseModel.data != null) {
                            return Observable.just(chargeModelBaseModel.data.charge);
                        } else {
                            String error = HttpErrorUtil.requestError(chargeModelBaseModel.code, chargeModelBaseModel.msg);
                            return Observable.error(new Throwable(error));
                        }
                    }
                });
    }

    @Override
    public Observable<String> getTransferResult(@NonNull String id) {
        return mApi.getTransferResult(id)
                .flatMap(new Func1<BaseModel<TransferResult>, Observable<String>>() {
                    @Override
                    public Observable<String> call(BaseModel<TransferResult> transferResultBaseModel) {
                        // Emits the amount string from TransferResult, unparsed; an empty data
                        // field on code 0 goes to the error path.
                        if (transferResultBaseModel.code == 0 && transferResultBaseModel.data != null) {
                            return Observable.just(transferResultBaseModel.data.amount);
                        } else {
                            String error = HttpErrorUtil.requestError(transferResultBaseModel.code,
                                    transferResultBaseModel.msg);
                            return Observable.error(new Throwable(error));
                        }
                    }
                });
    }

    @Override
    public void saveWallet(@NonNull Wallet wallet) {
        // @NonNull is only an annotation, so null can still arrive; in that case nothing is stored
        // and a long toast is shown on the application context.
        if (wallet != null) {
            // The int is turned into a string by concatenation, e.g. 0 becomes "0", and saved
            // under the passset key that PayLocalDataSource.getPassset reads back.
            AppConfig.getInstance().saveConfig("passset", wallet.getPassset() + "");
        } else {
            Toast.makeText(JiKeApp.getContext(), "存储passset失败", Toast.LENGTH_LONG).show();
        }
    }
}
