/*
 * A bank card entry in the withdrawal list, made Parcelable so it can be passed between Android
 * components. writeToParcel writes the eight fields and the Parcel constructor reads them back in
 * the same order with the same types. CREATOR rebuilds instances through that constructor.
 */
package com.landaren.jike.domain.bankcard.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description
 * "bank": "汇付天下(HFT)", 、
 * "type": "银行卡类型 储蓄卡",
 * "bankname": "银行名称 光大银行",
 * "status": 1, 0不可用 1默认卡 2备用卡
 * "id": 银行卡id
 * "cardno_end": "尾号",
 * "support": 1,  快捷提现【0不支持 1支持】
 * "logo": "closedxfjjlxxtjcaamwspocd.png"
 */
public class BankCardWithDraw implements Parcelable{
    public String bank;
    public String type;
    public String bankname;
    public int status;
    public String id;
    public String cardno_end;
    public int support;
    public String logo;

    /**
     * The reads must follow writeToParcel's order exactly: bank, type, bankname, status, id,
     * cardno_end, support, logo. A new field has to be added at the same position in both methods.
     */
    protected BankCardWithDraw(Parcel in) {
        bank = in.readString();
        type = in.readString();
        bankname = in.readString();
        status = in.readInt();
        id = in.readString();
        cardno_end = in.readString();
        support = in.readInt();
        logo = in.readString();
    }

    public static final Creator<BankCardWithDraw> CREATOR = new Creator<BankCardWithDraw>() {
        @Override
        public BankCardWithDraw createFromParcel(Parcel in) {
            return new BankCardWithDraw(in);
        }

        @Override
        public BankCardWithDraw[] newArray(int size) {
            return new BankCardWithDraw[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parceled contents hold no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bank);
        dest.writeString(type);
        dest.writeString(bankname);
        dest.writeInt(status);
        dest.writeString(id);
        dest.writeString(cardno_end);
        dest.writeInt(support);
        dest.writeString(logo);

    }
}
