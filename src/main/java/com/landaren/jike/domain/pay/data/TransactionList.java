/*
 * One page of transactions returned by getTransactions, together with an updatedAt string.
 */
package com.landaren.jike.domain.pay.data;

import java.util.List;

/**
 * 交易记录列表返回实体
 */

public class TransactionList {


    public String updatedAt;
    public List<Transaction> list;

}
