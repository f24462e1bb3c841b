/*
 * Coupon record with public fields that moves between Android components as a Parcelable.
 * writeToParcel flattens the fields in a fixed order, and CREATOR rebuilds a Coupon by reading
 * them back through the protected constructor in that same order.
 */
package com.landaren.jike.domain.coupon.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Coupon implements Parcelable {

    public String amount;
    public float cond;
    public String createAt;
    public String desc;
    public float dr;
    public String eff;
    public String exp;
    public String id;
    public String issuer;
    public String label;
    public String name;
    public int relCt;
    public int relLim;
    public String scope;
    public int status;
    public String suid;
    public String type;
    public String uid;
    public String updateAt;
    public int _del;

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, which differs from the
     * declaration order. A Parcel stores no field names, so one swapped or missing read shifts
     * every later value; for example, reading cond before dr would swap the two floats.
     */
    protected Coupon(Parcel in) {
        uid = in.readString();
        type = in.readString();
        amount = in.readString();
        dr = in.readFloat();
        cond = in.readFloat();
        eff = in.readString();
        exp = in.readString();
        desc = in.readString();
        issuer = in.readString();
        id = in.readString();
        label = in.readString();
        scope = in.readString();
        status = in.readInt();
        _del = in.readInt();
        suid = in.readString();
        name = in.readString();
        createAt = in.readString();
        updateAt = in.readString();
        relLim = in.readInt();
        relCt = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(type);
        dest.writeString(amount);
        dest.writeFloat(dr);
        dest.writeFloat(cond);
        dest.writeString(eff);
        dest.writeString(exp);
        dest.writeString(desc);
        dest.writeString(issuer);
        dest.writeString(id);
        dest.writeString(label);
        dest.writeString(scope);
        dest.writeInt(status);
        dest.writeInt(_del);
        dest.writeString(suid);
        dest.writeString(name);
        dest.writeString(createAt);
        dest.writeString(updateAt);
        dest.writeInt(relLim);
        dest.writeInt(relCt);
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
