/*
 * Plain data holder for the charge that PayRemoteDataSource.postPaymentsForOther unwraps from
 * ChargeModel and emits after a payment through another channel is registered. All fields are
 * public and carry no logic, and the nested classes mirror the nested refunds, metadata,
 * credential and extra objects.
 */
package com.landaren.jike.domain.pay.data;

import java.util.List;

/**
 * 订单支付返回数据实体
 */

public class Charge {

    public String id;
    public String object;
    public int created;
    public boolean livemode;
    public boolean paid;
    public boolean refunded;
    public String app;
    public String channel;
    public String order_no;
    public String client_ip;
    public int amount;
    public int amount_settle;
    public String currency;
    public String subject;
    public String body;
    /**
     * Several fields, such as this one, are typed Object, so their values stay untyped and readers
     * must check and cast them before use.
     */
    public Object time_paid;
    public int time_expire;
    public Object time_settle;
    public Object transaction_no;
    public RefundsBean refunds;
    public int amount_refunded;
    public Object failure_code;
    public Object failure_msg;
    public MetadataBean metadata;
    /**
     * Holds the per-channel payment parameters, with one nested bean for alipay and one for wx.
     */
    public CredentialBean credential;
    public Object description;
    public ExtraBean extra;

    public static class RefundsBean {

        public String object;
        public String url;
        public boolean has_more;
        public List<?> data;
    }

    public static class MetadataBean {

        public String id;
        public int type;
    }

    public static class CredentialBean {

        public String object;
        public AlipayBean alipay;
        public WxBean wx;

        public static class AlipayBean {
            public String orderInfo;
        }

        public static class WxBean {

            public String appId;
            public String partnerId;
            public String prepayId;
            public String nonceStr;
            /**
             * Unlike the other wx values, the timestamp is an int rather than a string.
             */
            public int timeStamp;
            public String packageValue;
            public String sign;
        }
    }

    /**
     * Declares no fields, so it holds no data.
     */
    public static class ExtraBean {
    }
}
