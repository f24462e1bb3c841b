package com.landaren.jike.domain.bankcard.data;

/**
 * Description
 * "bankname": "string 银行名称",
 * "brand": "string 归属银行",
 * "cardno_end": "string 银行卡号后四位",
 * "status": "integer 0不可用 1默认卡 2备用卡",
 *  "pinyin": "济南银行（JNYH）",
 *   "type": "string 银行卡类型  储蓄卡",
 *  "logo":  "logo图片地址",
 *  "bank": "归属银行英文名称",
 *  "id": "string 银行卡id"
 */
public class BankCard {
    public String bankname;
    public String brand;
    public String cardno_end;
    /**
     * 0 means unusable, 1 the default card and 2 a backup card.
     */
    public int status;
    public String pinyin;
    public String type;
    public String logo;
    public String bank;
    public String id;

}
