/*
 * Network-backed bank-card data source that turns each API reply into an Observable result. The
 * single instance takes its API service from RetrofitUtil when it is first requested. Every method
 * calls one endpoint and flatMaps the reply model. A reply counts as success when its status code
 * is 0, and for the withdrawal card check also 81 or 82. On success the method emits the payload;
 * otherwise it emits an error whose message HttpErrorUtil builds from the code and the server
 * message. Subscribers therefore receive server failures through onError, not as values.
 */
package com.landaren.jike.domain.bankcard.remote;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.NoDataModel;
import com.landaren.jike.domain.bankcard.BankCardDataSource;
import com.landaren.jike.domain.bankcard.data.BankCard;
import com.landaren.jike.domain.bankcard.data.BankCardWithDraw;
import com.landaren.jike.domain.bankcard.data.BankCardWithDraws;
import com.landaren.jike.domain.bankcard.data.BankCards;
import com.landaren.jike.domain.bankcard.data.CheckBankCard;
import com.landaren.jike.domain.bankcard.data.Verified;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * 银行卡远程数据
 */

public class BankCardRemote implements BankCardDataSource {

    /**
     * API service fetched once in the constructor and shared by every request made through this
     * instance.
     */
    private APIService mApi;

    private BankCardRemote(){
        mApi = RetrofitUtil.getInstance().getRequestApi();
    }

    private static BankCardRemote INSTANCE;

    /**
     * Lazily creates the single instance, so later calls reuse it and the API service is looked up
     * only once.
     */
    public static BankCardRemote getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BankCardRemote();

        }
        return INSTANCE;
    }

    @Override
    public Observable<List<BankCard>> getBankCardsWithFull() {
        // A reply passes only when code is 0 and data is present. For example, a reply with code 0
        // and null data takes the error branch, and that error's message is built from code 0 and
        // the reply's msg.
        return mApi.getBankCards().flatMap(new Func1<BaseModel<BankCards>, Observable<List<BankCard>>>() {
            @Override
            public Observable<List<BankCard>> call(BaseModel<BankCards> bankCardsBaseModel) {
                if (bankCardsBaseModel.code == 0&&bankCardsBaseModel.data!=null){
                    return Observable.just(bankCardsBaseModel.data.list);
                }else {
                    String errMsg = HttpErrorUtil.requestError(bankCardsBaseModel.code, bankCardsBaseModel.msg);
                    // The message is wrapped in a plain Throwable, so subscribers can read only
                    // its text, not the numeric code.
                    return Observable.error(new Throwable(errMsg));
                }
            }
        });
    }

    @Override
    public Observable<List<BankCardWithDraw>> getBankCardsWithDras(@NonNull String type) {
        return  mApi.getBankCardWithDraw(type).flatMap(new Func1<BaseModel<BankCardWithDraws>, Observable<List<BankCardWithDraw>>>() {
            @Override
            public Observable<List<BankCardWithDraw>> call(BaseModel<BankCardWithDraws> bankCardWithDrawsBaseModel) {
                if (bankCardWithDrawsBaseModel.code == 0&&bankCardWithDrawsBaseModel.data!=null){
                    // Emits the list held inside the data wrapper. Only the wrapper is
                    // null-checked, so the emitted list itself may still be null.
                    return Observable.just(bankCardWithDrawsBaseModel.data.list);
                }else {
                    String errMsg = HttpErrorUtil.requestError(bankCardWithDrawsBaseModel.code, bankCardWithDrawsBaseModel.msg);
                    return Observable.error(new Throwable(errMsg));
                }
            }
        });
    }

    @Override
    public Observable<Verified> hasVerifiedUser() {
        // The attribute argument is passed as null. Only the code is checked, so a code-0 reply
        // that has no data emits null as its value.
        return mApi.authenticationUser(null).flatMap(new Func1<BaseModel<Verified>, Observable<Verified>>() {
            @Override
            public Observable<Verified> call(BaseModel<Verified> verifiedBaseModel) {
                if (verifiedBaseModel.code == 0){
                    return Observable.just(verifiedBaseModel.data);
                }else {
                    String errMsg = HttpErrorUtil.requestError(verifiedBaseModel.code, verifiedBaseModel.msg);
                    return Observable.error(new Throwable(errMsg));
                }
            }
        });
    }

    @Override
    public Observable<BaseModel<CheckBankCard>> checkBankCardWithDraw(@NonNull String cardno, boolean wdcheck) {
        return mApi.checkBankCardWithDraw(cardno, wdcheck).flatMap(new Func1<BaseModel<CheckBankCard>, Observable<BaseModel<CheckBankCard>>>() {
            @Override
            public Observable<BaseModel<CheckBankCard>> call(BaseModel<CheckBankCard> checkBankCardBaseModel) {
                // 81 和 82 也作为有效结果返回
                if (checkBankCardBaseModel.code == 0||checkBankCardBaseModel.code ==81||checkBankCardBaseModel.code == 82){
                    // The whole reply model is emitted rather than just its data, so subscribers
                    // can read the code and tell 0, 81 and 82 apart.
                    return Observable.just(checkBankCardBaseModel);
                }else {
                    String errMsg = HttpErrorUtil.requestError(checkBankCardBaseModel.code, checkBankCardBaseModel.msg);
                    return Observable.error(new Throwable(errMsg));
                }
            }
        });
    }

    @Override
    public Observable<CheckBankCard> checkBankCard(@NonNull String cardno) {
        return mApi.checkBankCard(cardno).flatMap(new Func1<BaseModel<CheckBankCard>, Observable<CheckBankCard>>() {
            @Override
            public Observable<CheckBankCard> call(BaseModel<CheckBankCard> bankCardBaseModel) {
                // As in the verification query, data is not null-checked here, so a code-0 reply
                // without data emits null.
                if (bankCardBaseModel.code == 0){
                    return Observable.just(bankCardBaseModel.data);
                }else {
                    String errMsg = HttpErrorUtil.requestError(bankCardBaseModel.code, bankCardBaseModel.msg);
                    return Observable.error(new Throwable(errMsg));
                }
            }
        });
    }

    @Override
    public Observable<String> checkBankCardAndIdCard(@NonNull HashMap<String, Object> params) {
        // This reply carries no payload, so success is signalled by emitting the fixed string
        // "success".
        return mApi.checkBankCardAndIdCard(params).flatMap(new Func1<NoDataModel, Observable<String>>() {
            @Override
            public Observable<String> call(NoDataModel noDataModel) {
                if (noDataModel.code == 0){
                    return Observable.just("success");
                }else {
                    String errMsg = HttpErrorUtil.requestError(noDataModel.code, noDataModel.msg);
                    return Observable.error(new Throwable(errMsg));
                }
            }
        });
    }

    @Override
    public Observable<String> paymentsWithDrawals(String bankid, int amount, String pass) {
        // Uses the same success and error mapping as the card-and-ID check. The amount is
        // forwarded exactly as given, with no range check in this method.
        return mApi.paymentsWithDrawals(bankid, amount, pass).flatMap(new Func1<NoDataModel, Observable<String>>() {
            @Override
            public Observable<String> call(NoDataModel noDataModel) {
                if (noDataModel.code == 0){
                    return Observable.just("success");
                }else {
                    String errMsg = HttpErrorUtil.requestError(noDataModel.code, noDataModel.msg);
                    return Observable.error(new Throwable(errMsg));
                }
            }
        });
    }
}
