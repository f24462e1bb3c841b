/*
 * Gives one shared entry point for bank card operations: card lists, real-name verification, card
 * checks, binding and withdrawal requests. Each method here passes its arguments straight to the
 * remote source and returns that source's Observable unchanged. The remote and local sources are
 * fixed by the first call to getInstance.
 */
package com.landaren.jike.domain.bankcard;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.bankcard.data.BankCard;
import com.landaren.jike.domain.bankcard.data.BankCardWithDraw;
import com.landaren.jike.domain.bankcard.data.CheckBankCard;
import com.landaren.jike.domain.bankcard.data.Verified;
import com.landaren.jike.domain.bankcard.local.BankCardLocal;
import com.landaren.jike.domain.bankcard.remote.BankCardRemote;

import java.util.HashMap;
import java.util.List;

import rx.Observable;

public class BankCardRepository implements BankCardDataSource {

    private static BankCardRepository INSTANCE = null;

    private BankCardRemote mRemote;
    private BankCardLocal mLocal;

    /**
     * Private, so instances come only from getInstance.
     */
    private BankCardRepository(BankCardRemote bankCardRemote, BankCardLocal bankCardLocal){
        mRemote = bankCardRemote;
        mLocal = bankCardLocal;
    }

    /**
     * Only the sources given on the first call are kept. Later calls return the same instance and
     * ignore their arguments, so the sources must be ready before the first call.
     */
    public static BankCardRepository getInstance(BankCardRemote bankCardRemote, BankCardLocal bankCardLocal){
        if (INSTANCE == null){
            INSTANCE = new BankCardRepository(bankCardRemote, bankCardLocal);
        }

        return INSTANCE;
    }
    /**
     * 获取已经添加的支持的银行列表
     *
     */
    @Override
    public Observable<List<BankCard>> getBankCardsWithFull() {
        return mRemote.getBankCardsWithFull();
    }

    /**
     * 获取可提现的银行卡列表
     * @return 可提现的银行卡列表
     */
    @Override
    public Observable<List<BankCardWithDraw>> getBankCardsWithDras(@NonNull String type) {
        return mRemote.getBankCardsWithDras(type);
    }

    /**
     * 查询是否实名认证
     *
     * @return 实名认证后的信息
     */
    @Override
    public Observable<Verified> hasVerifiedUser() {
        return mRemote.hasVerifiedUser();
    }

    /**
     * 查询该银行卡是否支持快速提现
     *
     * @param cardno 银行卡号
     * @param wdcheck //是否提现前调用 (告诉后端这是在获取可提现列表时是否调用这个接口,还是在点击确认,即将提交数据的时候)
     * @return 该银行卡信息可支持快捷提现
     */
    @Override
    public Observable<BaseModel<CheckBankCard>> checkBankCardWithDraw(@NonNull String cardno , boolean wdcheck) {
        // Returns the wrapped BaseModel rather than the bare data, so the caller reads the code
        // and message itself.
        return mRemote.checkBankCardWithDraw(cardno,wdcheck);
    }

    /**
     * 查询该银行卡的银行支行信息s
     *
     * @param cardno 银行卡号
     * @return 该银行卡信息的银行支行信息
     */
    @Override
    public Observable<CheckBankCard> checkBankCard(@NonNull String cardno) {
        return mRemote.checkBankCard(cardno);
    }

    @Override
    public Observable<String> checkBankCardAndIdCard(@NonNull HashMap<String, Object> params) {
        // The params map is handed to the remote source as given; no keys are checked here.
        return mRemote.checkBankCardAndIdCard(params);
    }


    @Override
    public Observable<String> paymentsWithDrawals(String bankId, int money, String fundPassword) {
        // money is an int in yuan, as the interface describes, and it is passed through without
        // conversion.
        return mRemote.paymentsWithDrawals(bankId ,money , fundPassword);
    }


}
