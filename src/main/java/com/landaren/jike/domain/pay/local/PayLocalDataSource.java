/*
 * Local side of PayDataSource. It reads and writes the current user's Wallet in the LitePal
 * database, keyed by the uid held in AppConfig, and reads passset from AppConfig. Both reads
 * complete empty rather than failing when the uid or the value is missing, so subscribers receive
 * neither an item nor an error. A single shared instance is created on the first getInstance call.
 */
package com.landaren.jike.domain.pay.local;

import android.support.annotation.NonNull;

import com.landaren.jike.AppConfig;
import com.landaren.jike.domain.pay.PayDataSource;
import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.domain.pay.data.TransactionDetail;
import com.landaren.jike.domain.pay.data.TransactionList;
import com.landaren.jike.domain.pay.data.Wallet;

import java.util.HashMap;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.exceptions.DataSupportException;

import rx.Observable;

/**
 * Pay本地数据仓库
 */

public class PayLocalDataSource implements PayDataSource {

    private static PayLocalDataSource INSTANCE;

    private PayLocalDataSource() {
    }

    public static PayLocalDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PayLocalDataSource();
        }
        return INSTANCE;
    }

    @Override
    public Observable<Wallet> getWallet() {
        // Without a logged-in uid no query is made and the stream completes with no item.
        String uid = AppConfig.getInstance().getUid();
        if (uid == null) return Observable.empty();
        // uid is a unique column, so at most one row can match; the first element is emitted and
        // an empty result also ends in an empty stream.
        List<Wallet> walletList = DataSupport.where("uid=?", uid).find(Wallet.class);
        if (walletList != null && walletList.size() > 0) {
            Wallet wallet = walletList.get(0);
            return Observable.just(wallet);
        } else {
            return Observable.empty();
        }
    }

    @Override
    public Observable<Wallet> getWalletFromRemote() {
        return null;
    }

    @Override
    public Observable<Wallet> getWalletFromRemote(@NonNull String attr) {
        return null;
    }

    @Override
    public Observable<String> getSmsCode(@NonNull String mobile, @NonNull String type) {
        return null;
    }

    @Override
    public Observable<String> checkSmsCode(@NonNull String mobile, @NonNull String smscode) {
        return null;
    }

    @Override
    public Observable<String> setPassword(@NonNull String pass, @NonNull String verif) {
        return null;
    }

    @Override
    public Observable<String> checkOldPassword(@NonNull String pass) {
        return null;
    }

    @Override
    public Observable<String> getPassset() {
        // The value is written by PayRemoteDataSource.saveWallet; until that has run it is absent
        // and the stream completes empty.
        String passset = AppConfig.getInstance().getPassset();
        return passset == null ? Observable.empty() : Observable.just(passset);
    }

    @Override
    public Observable<TransactionList> getTransactions(int skip, int limit, long uat) {
        return null;
    }

    @Override
    public Observable<TransactionDetail> getTransactionDetail(@NonNull String id) {
        return null;
    }

    @Override
    public Observable<String> postPaymentsForAccount(@NonNull HashMap<String, Object> params) {
        return null;
    }

    @Override
    public Observable<Charge> postPaymentsForOther(@NonNull HashMap<String, Object> params) {
        return null;
    }

    @Override
    public Observable<String> getTransferResult(@NonNull String id) {
        return null;
    }

    @Override
    public void saveWallet(@NonNull Wallet wallet) {
        // The current uid is stamped onto the wallet so that getWallet can find it later; with no
        // uid nothing is stored at all.
        String uid = AppConfig.getInstance().getUid();
        if (uid != null){
            wallet.setUid(uid);
            try {
                // saveThrows raises DataSupportException when the insert fails, for example
                // because the unique uid already has a row, which sends control to the replacement
                // path below.
                wallet.saveThrows();
            } catch (DataSupportException e) {
                // uid唯一, 已有记录时改为更新
                List<Wallet> walletList = DataSupport.where("uid=?", uid).find(Wallet.class);
                // If no existing row is found, the failure had some other cause and the new wallet
                // is not stored.
                if (walletList != null && walletList.size() > 0) {
                    Wallet oldWallet = walletList.get(0);
                    // update() skips fields holding default values, so the old row is replaced whole.
                    oldWallet.delete();
                    wallet.save();
                }
            }
        }
    }
}
