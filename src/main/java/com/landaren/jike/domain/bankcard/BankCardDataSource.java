package com.landaren.jike.domain.bankcard;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.bankcard.data.BankCard;
import com.landaren.jike.domain.bankcard.data.BankCardWithDraw;
import com.landaren.jike.domain.bankcard.data.CheckBankCard;
import com.landaren.jike.domain.bankcard.data.Verified;

import java.util.HashMap;
import java.util.List;

import rx.Observable;

/**
 * Contract for bank card queries, binding and withdrawal. BankCardRepository implements it by
 * delegating to BankCardRemote.
 */
public interface BankCardDataSource {
    /**
     * 获取已经添加的支持的银行列表
     * @return 支持的银行列表
     */
    Observable<List<BankCard>> getBankCardsWithFull();

    /**
     * 获取已经添加的支持的银行列表
     * @param type 类型 //1申请提现 2查询
     * @return 支持提现的银行列表
     */
    Observable<List<BankCardWithDraw>> getBankCardsWithDras(@NonNull String type);

    /**
     *  查询是否实名认证
     * @return 实名认证后的信息
     */
    Observable<Verified> hasVerifiedUser();

    /**
     *  查询该银行卡是否支持快速提现
     * @param cardno 银行卡号
     * @param wdcheck  //是否提现前调用 (告诉后端这是在获取可提现列表时是否调用这个接口,还是在点击确认,即将提交数据的时候)
     * @return 该银行卡信息可支持快捷提现
     */
    Observable<BaseModel<CheckBankCard>> checkBankCardWithDraw(@NonNull String cardno,boolean wdcheck);

    /**
     *  查询该银行卡的银行支行信息s
     * @param cardno 银行卡号
     * @return 该银行卡信息的银行支行信息
     */
    Observable<CheckBankCard> checkBankCard(@NonNull String cardno);


    /**
     * 银行卡绑定
     * @param params 绑定信息数据
     * @return 绑定成功
     */
    Observable<String> checkBankCardAndIdCard(@NonNull HashMap<String,Object> params);


    /***
     *
     * 申请提现
     *
     * @param fundpassword : 个人设置支付密码
     * @param bankId : 银行卡id
     * @param money : 提现金额可用余额：元
     *
     */
    Observable<String> paymentsWithDrawals(String bankId, int money, String fundpassword);

}
