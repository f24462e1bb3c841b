/*
 * Reason kept both as a LitePal row and as a Parcel; the Parcel carries code, text and type in
 * that order, and the public no-argument constructor lets LitePal and callers create one without a
 * Parcel.
 */
package com.landaren.jike.domain.report.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

/**
 * A reason (report, cancel, certificate type) from the server, cached per type.
 */
public class Reson extends DataSupport implements Parcelable {
    private int code;
    private String text;
    private String type;

    public Reson() {
    }

    /**
     * Must read in the same order as writeToParcel: int code, then text, then type.
     */
    protected Reson(Parcel in) {
        code = in.readInt();
        text = in.readString();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(text);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Reson> CREATOR = new Creator<Reson>() {
        @Override
        public Reson createFromParcel(Parcel in) {
            return new Reson(in);
        }

        @Override
        public Reson[] newArray(int size) {
            return new Reson[size];
        }
    };

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * type is written here and saved with the row but has no getter in this class; it separates
     * the cached lists by kind.
     */
    public void setType(String type) {
        this.type = type;
    }
}
