/*
 * Gson target for one order with its items, discounts, payout, address and the two parties; only
 * the servicer part is Parcelable, so it can leave the screen without the whole order.
 */
package com.landaren.jike.domain.order.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.order.model.SingleOrder;

import java.util.List;

/**
 * An order as the order-detail and home APIs send it. Money is in cents; times are in
 * milliseconds (payExp arrives as text). uid is the buyer, suid the servicer.
 */
public class OrderDetail {
    public String oid;
    public String no;
    public String uid;
    public String suid;
    public String subject;
    public String remarks;
    public String cancelReason;
    public int status;
    public int amountFinal;
    public long createdAt;
    public long paidAt;
    public long acptExp;
    public long cfmExp;
    public String payExp;
    public Address address;
    /**
     * Line items of the order, one SingleOrder each.
     */
    public List<SingleOrder> list;
    /**
     * Each discount pairs a label with its fee; the list may hold several.
     */
    public List<Discount> discount;
    /**
     * amount here is text, not the int used for amountFinal.
     */
    public Payouts payouts;
    public ServicerBean sinfo;
    public UinfoBean uinfo;

    public static class Discount {
        public String label;
        public int fee;
    }

    public static class Payouts {
        public String oid;
        public String amount;
    }

    public static class UinfoBean {
        public String name;
        public String phone;
    }

    /**
     * The servicer of the order; Parcelable because it is passed to the comment screen.
     */
    public static class ServicerBean implements Parcelable {
        public String name;
        public String avatar;
        public String phone;
        public String company;
        public String title;

        /**
         * Reads the five strings in the same order writeToParcel writes them; changing one order
         * without the other shifts every field after it.
         */
        protected ServicerBean(Parcel in) {
            name = in.readString();
            avatar = in.readString();
            phone = in.readString();
            company = in.readString();
            title = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(avatar);
            dest.writeString(phone);
            dest.writeString(company);
            dest.writeString(title);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Rebuilds a servicer from a Parcel on the receiving screen.
         */
        public static final Creator<ServicerBean> CREATOR = new Creator<ServicerBean>() {
            @Override
            public ServicerBean createFromParcel(Parcel in) {
                return new ServicerBean(in);
            }

            @Override
            public ServicerBean[] newArray(int size) {
                return new ServicerBean[size];
            }
        };
    }
}
