/*
 * Declares the wallet, password, SMS-code, transaction and payment operations that PayRepository
 * implements; all of them except saveWallet return an RxJava 1 Observable, so results and failures
 * reach callers through subscribers.
 */
package com.landaren.jike.domain.pay;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.domain.pay.data.TransactionDetail;
import com.landaren.jike.domain.pay.data.TransactionList;
import com.landaren.jike.domain.pay.data.Wallet;

import java.util.HashMap;

import rx.Observable;

public interface PayDataSource {

    /**
     * PayRepository answers this from its local source when it can, unlike getWalletFromRemote.
     */
    Observable<Wallet> getWallet();

    Observable<Wallet> getWalletFromRemote();

    /**
     * Same as the no-argument form, but sends attr with the request.
     */
    Observable<Wallet> getWalletFromRemote(@NonNull String attr);

    Observable<String> getSmsCode(@NonNull String phone, @NonNull String type);

    Observable<String> checkSmsCode(@NonNull String phone, @NonNull String smsCode);

    Observable<String> setPassword(@NonNull String pass, @NonNull String verif);//verif为短信验证码或旧密码

    Observable<String> checkOldPassword(@NonNull String pass);

    /**
     * Emits the password-set state as a String rather than a typed value.
     */
    Observable<String> getPassset();

    /**
     * skip and limit select the page. uat is sent with the request unchanged.
     */
    Observable<TransactionList> getTransactions(int skip, int limit, long uat);

    Observable<TransactionDetail> getTransactionDetail(@NonNull String tid);

    Observable<String> postPaymentsForAccount(@NonNull HashMap<String, Object> reqParam);

    Observable<Charge> postPaymentsForOther(@NonNull HashMap<String, Object> reqParam);

    Observable<String> getTransferResult(@NonNull String id);

    /**
     * Returns nothing, so callers cannot observe whether storing the wallet worked.
     */
    void saveWallet(@NonNull Wallet wallet);
}
