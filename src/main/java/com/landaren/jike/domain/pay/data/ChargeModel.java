/*
 * Envelope whose charge field postPaymentsForOther unwraps and emits.
 */
package com.landaren.jike.domain.pay.data;

/**
 * 发起交易登记, 结果返回实体
 */

public class ChargeModel {

    public Charge charge;

}
