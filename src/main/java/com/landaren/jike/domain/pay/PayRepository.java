/*
 * Serves payment data by combining PayRemoteDataSource and PayLocalDataSource behind the
 * PayDataSource contract. Wallet and password-set reads try the local source first and fall back
 * to the remote one, and each wallet fetched remotely is written back through saveWallet to both
 * sources. SMS-code calls reject malformed phone numbers before any request; the remaining methods
 * delegate straight to the remote source.
 */
package com.landaren.jike.domain.pay;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.domain.pay.data.TransactionDetail;
import com.landaren.jike.domain.pay.data.TransactionList;
import com.landaren.jike.domain.pay.data.Wallet;
import com.landaren.jike.domain.pay.local.PayLocalDataSource;
import com.landaren.jike.domain.pay.remote.PayRemoteDataSource;

import java.util.HashMap;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class PayRepository implements PayDataSource {

    private PayRemoteDataSource mRemoteData;

    private PayLocalDataSource mLocalData;

    private static PayRepository INSTANCE;

    private PayRepository(@NonNull PayRemoteDataSource remoteData, @NonNull PayLocalDataSource localData) {
        mRemoteData = remoteData;
        mLocalData = localData;
    }

    /**
     * Arguments only matter on the first call; later calls return the existing instance and ignore
     * the sources passed in.
     */
    public static PayRepository getInstance(@NonNull PayRemoteDataSource remoteData, @NonNull PayLocalDataSource localData) {
        if (INSTANCE == null) {
            INSTANCE = new PayRepository(remoteData, localData);
        }
        return INSTANCE;
    }

    @Override
    public Observable<Wallet> getWallet() {

        // Local is concatenated first, so the remote observable is subscribed only if the local
        // one completes without emitting; first() takes the earliest wallet and fails with
        // NoSuchElementException if neither source emits.
        Observable<Wallet> localWalletObservable = mLocalData.getWallet();
        Observable<Wallet> remoteWalletayObservable = getWalletFromRemote();
        return Observable.concat(localWalletObservable, remoteWalletayObservable).first();
    }

    @Override
    public Observable<Wallet> getWalletFromRemote() {
        // doOnNext stores each wallet in both sources before subscribers receive it, so a later
        // getWallet can be served locally.
        return mRemoteData.getWalletFromRemote().doOnNext(new Action1<Wallet>() {
            @Override
            public void call(Wallet wallet) {
                saveWallet(wallet);
            }
        });
    }

    @Override
    public Observable<Wallet> getWalletFromRemote(@NonNull String attr) {
        return mRemoteData.getWalletFromRemote(attr).doOnNext(new Action1<Wallet>() {
            @Override
            public void call(Wallet wallet) {
                saveWallet(wallet);
            }
        });
    }

    @Override
    public Observable<String> getSmsCode(@NonNull String phone, @NonNull String type) {
        // The whole string must be 11 digits starting with 1, e.g. "12345678901" passes while a
        // 10-digit or "+"-prefixed number fails and never reaches the remote source.
        boolean isPhone = phone.matches("1\\d{10}");
        if(!isPhone){
            return Observable.error(new Throwable("手机号不正确"));
        }
        return mRemoteData.getSmsCode(phone, type);
    }

    @Override
    public Observable<String> checkSmsCode(@NonNull String phone, @NonNull String smsCode) {
        // Same phone check as getSmsCode, applied before the code is sent for verification.
        boolean isPhone = phone.matches("1\\d{10}");
        if(!isPhone){
            return Observable.error(new Throwable("手机号不正确"));
        }
        return mRemoteData.checkSmsCode(phone, smsCode);
    }

    @Override
    public Observable<String> setPassword(@NonNull String pass, @NonNull String verif) {
        return mRemoteData.setPassword(pass, verif);
    }

    @Override
    public Observable<String> checkOldPassword(@NonNull String pass) {
        return mRemoteData.checkOldPassword(pass);
    }

    @Override
    public Observable<String> getPassset() {

        // Same local-first pattern as getWallet, but the remote side calls mRemoteData.getWallet,
        // saves that wallet, and emits its getPassset() value converted to text by string
        // concatenation.
        Observable<String> localPasssetObservable = mLocalData.getPassset();
        Observable<String> remotePasssetObservable =
                mRemoteData.getWallet().doOnNext(new Action1<Wallet>() {
                    @Override
                    public void call(Wallet wallet) {
                        saveWallet(wallet);
                    }
                })
                .flatMap(new Func1<Wallet, Observable<String>>() {
                    @Override
                    public Observable<String> call(Wallet wallet) {
                        return Observable.just(wallet.getPassset() + "");
                    }
                });
        return Observable.concat(localPasssetObservable, remotePasssetObservable).first();
    }

    @Override
    public Observable<TransactionList> getTransactions(int skip, int limit, long uat) {
        return mRemoteData.getTransactions(skip, limit, uat);
    }

    @Override
    public Observable<TransactionDetail> getTransactionDetail(@NonNull String tid) {
        return mRemoteData.getTransactionDetail(tid);
    }

    @Override
    public Observable<String> postPaymentsForAccount(@NonNull HashMap<String, Object> reqParams) {
        return mRemoteData.postPaymentsForAccount(reqParams);
    }

    @Override
    public Observable<Charge> postPaymentsForOther(@NonNull HashMap<String, Object> reqParams) {
        return mRemoteData.postPaymentsForOther(reqParams);
    }

    @Override
    public Observable<String> getTransferResult(@NonNull String tid) {
        return mRemoteData.getTransferResult(tid);
    }

    @Override
    public void saveWallet(@NonNull Wallet wallet) {
        // Remote is written before local; both calls are synchronous.
        mRemoteData.saveWallet(wallet);
        mLocalData.saveWallet(wallet);
    }
}
