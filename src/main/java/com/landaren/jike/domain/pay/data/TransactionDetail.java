/*
 * Plain data holder for one transaction, emitted by getTransactionDetail. The timestamps createdAt
 * and updatedAt are longs, while the other numeric fields are ints. UserBean nests the user's
 * nickname, phone, gender and avatar.
 */
package com.landaren.jike.domain.pay.data;

/**
 * 交易详情返回数据实体
 */

public class TransactionDetail {

    public String id;
    public String no;
    public String mode;
    public int income;
    public int status;
    public int type;
    public int amount;
    public int handlingFee;
    public int discountFee;
    public String payerId;
    public String payeeId;
    public long createdAt;
    public long updatedAt;
    public UserBean user;

    public static class UserBean {

        public String nickname;
        public String phone;
        public int gender;
        public String avatar;
    }
}
