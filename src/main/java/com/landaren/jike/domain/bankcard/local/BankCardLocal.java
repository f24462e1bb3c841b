/*
 * Local implementation of the bank-card data source, held as one lazily created instance. None of
 * its operations produce data: every method returns null instead of an Observable.
 */
package com.landaren.jike.domain.bankcard.local;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.bankcard.BankCardDataSource;
import com.landaren.jike.domain.bankcard.data.BankCard;
import com.landaren.jike.domain.bankcard.data.BankCardWithDraw;
import com.landaren.jike.domain.bankcard.data.CheckBankCard;
import com.landaren.jike.domain.bankcard.data.Verified;

import java.util.HashMap;
import java.util.List;

import rx.Observable;

/**
 * 银行卡数据本地数据
 */

public class BankCardLocal implements BankCardDataSource {

    /**
     * Private, so the only way to get an instance is through getInstance.
     */
    private BankCardLocal() {

    }

    private static BankCardLocal INSTANCE;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BankCardLocal getInstance() {
        if (INSTANCE== null){
            INSTANCE = new BankCardLocal();
        }
        return INSTANCE;
    }

    @Override
    public Observable<List<BankCard>> getBankCardsWithFull() {
        // Callers must test for null before chaining operators or subscribing, because neither
        // this override nor any other in this class returns an Observable.
        return null;
    }

    @Override
    public Observable<List<BankCardWithDraw>> getBankCardsWithDras(@NonNull String type) {
        return null;
    }

    @Override
    public Observable<Verified> hasVerifiedUser() {
        return null;
    }

    @Override
    public Observable<BaseModel<CheckBankCard>> checkBankCardWithDraw(@NonNull String cardno,
                                                                      boolean wdcheck) {
        return null;
    }

    @Override
    public Observable<CheckBankCard> checkBankCard(@NonNull String cardno) {
        return null;
    }

    @Override
    public Observable<String> checkBankCardAndIdCard(@NonNull HashMap<String, Object> params) {
        return null;
    }

    @Override
    public Observable<String> paymentsWithDrawals(String bankid, int amount, String pass) {
        return null;
    }
}
