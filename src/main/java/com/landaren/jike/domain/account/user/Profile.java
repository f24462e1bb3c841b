/*
 * LitePal model that is also Parcelable, so it can be passed in Intents and Bundles. The parcel
 * constructor reads fields in exactly the order writeToParcel writes them: id, uid, eight strings,
 * then gender. After a Parcel round trip getRegion returns null until a region is set again.
 */
package com.landaren.jike.domain.account.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * Profile of a user, stored one row per uid. Region lives in its own table and is not written to
 * a Parcel.
 */
public class Profile extends DataSupport implements Parcelable {
    private int id;

    /**
     * Saving a second row with the same uid fails the unique constraint.
     */
    @Column(unique = true)
    private String uid;
    private String nickname;
    private String avatar;
    private String cover;
    private String intro;
    private String company;
    private String title;
    private String phone;
    private String birth;
    private int gender;
    private Region region;

    /**
     * Public no-argument constructor, used by LitePal to build rows from queries and by callers
     * building a new profile.
     */
    public Profile() {
    }

    /**
     * Must match writeToParcel field for field. A field added to one side and not at the same
     * position on the other shifts every later value into the wrong field.
     */
    protected Profile(Parcel in) {
        id = in.readInt();
        uid = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        cover = in.readString();
        intro = in.readString();
        company = in.readString();
        title = in.readString();
        phone = in.readString();
        birth = in.readString();
        gender = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(cover);
        dest.writeString(intro);
        dest.writeString(company);
        dest.writeString(title);
        dest.writeString(phone);
        dest.writeString(birth);
        dest.writeInt(gender);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    /**
     * The Parcel machinery finds this static field by name to rebuild profiles.
     */
    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            // Returns an array of nulls that the framework fills in.
            return new Profile[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }
}
