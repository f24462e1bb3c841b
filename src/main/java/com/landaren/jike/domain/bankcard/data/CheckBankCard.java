package com.landaren.jike.domain.bankcard.data;

public class CheckBankCard {
//    {
//        "bankname": "上海浦东发展银行（SPDB）",
//        "type": "信用卡",
//        "request": "true",  表示可快捷提现
//        "bcid": "string 用于获取分行或写卡参数"
//    }

    public String bankname;
    public String type;
    /**
     * A string, not a boolean, so compare it with "true".
     */
    public String request;
    public String bcid;

}
