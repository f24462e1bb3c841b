package com.landaren.jike.domain.pay.data;

/**
 * 查询转账结果返回实体
 */

public class TransferResult {
    /**
     * 零钱金额
     */

    public String amount;

}
