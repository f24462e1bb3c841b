package com.landaren.jike.domain.comment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A comment on a service or servicer: rating (stars), text, the service subject, the time in
 * milliseconds and the commenting user.
 */
public class CommentBean implements Parcelable {
    public String content;
    public String subject;
    public long createdAt;
    public float rating;
    public UinfoBean uinfo;

    public static class UinfoBean {
        public String name;
        public String avatar;
    }

    protected CommentBean(Parcel in) {
        content = in.readString();
        subject = in.readString();
        createdAt = in.readLong();
        rating = in.readFloat();
        // The flag written by writeToParcel decides whether two more strings follow; with flag 0
        // nothing is read and uinfo stays null.
        if (in.readInt() == 1) {
            uinfo = new UinfoBean();
            uinfo.name = in.readString();
            uinfo.avatar = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(subject);
        dest.writeLong(createdAt);
        dest.writeFloat(rating);
        // Writing 0 and skipping both strings for a null uinfo keeps the stream aligned with the
        // constructor, which reads the names only after a 1.
        dest.writeInt(uinfo == null ? 0 : 1);
        if (uinfo != null) {
            dest.writeString(uinfo.name);
            dest.writeString(uinfo.avatar);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommentBean> CREATOR = new Creator<CommentBean>() {
        @Override
        public CommentBean createFromParcel(Parcel in) {
            return new CommentBean(in);
        }

        @Override
        public CommentBean[] newArray(int size) {
            return new CommentBean[size];
        }
    };
}
