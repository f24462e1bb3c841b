/*
 * Carries one provider's listing in a seek result and lets it cross Android component boundaries
 * as a Parcelable. writeToParcel and the Parcel constructor handle the same fifteen fields in the
 * same order, and CREATOR rebuilds instances through that constructor. The other fields, including
 * user, are not parceled, so after a round trip they hold 0 or null.
 */
package com.landaren.jike.domain.seek.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.landaren.jike.domain.service.model.Cc;
import com.landaren.jike.domain.service.model.Num;
import com.landaren.jike.domain.service.model.PriceRange;
import com.landaren.jike.domain.service.model.Sku;

import java.util.List;

public class SeekServer implements Parcelable {


    public int best;
    public String uid;
    public double rating;
    public int oriPrice;
    public String name;
    public String subtitle;
    public int tt;
    public List<Integer> mode;
    public String warning;
    public String sid;
    public int buyCt;
    public int price;
    public PriceRange priceRange;
    public int dur;
    public String unit;
    public String thumb;
    public double dist;
    public String sup;
    public long time_day_start;
    public long time_day_end;
    public long time_min;
    public long time_max;
    public long time_def;
    public Num num;
    public String phone;
    public List<Sku> skus;
    public List<String> verifs;
    public List<Cc> cc;

    public User user;

    /**
     * Reads values by position, so each read must line up with the matching write in
     * writeToParcel; adding or reordering a field on only one side shifts every later value.
     * createStringArrayList pairs with writeStringList for verifs.
     */
    protected SeekServer(Parcel in) {
        best = in.readInt();
        uid = in.readString();
        rating = in.readDouble();
        oriPrice = in.readInt();
        name = in.readString();
        subtitle = in.readString();
        sid = in.readString();
        buyCt = in.readInt();
        price = in.readInt();
        unit = in.readString();
        thumb = in.readString();
        dist = in.readDouble();
        sup = in.readString();
        verifs = in.createStringArrayList();
        phone = in.readString();
    }


    /**
     * Parcelable author info with avatar and nickname; SeekServer keeps it in user but does not
     * write it into its own parcel.
     */
    public static class User implements Parcelable {

        public String avatar;
        public String nickname;

        protected User(Parcel in) {
            avatar = in.readString();
            nickname = in.readString();
        }

        /**
         * Required by the Parcelable contract: Android reads this static field to rebuild single
         * objects and arrays from a Parcel.
         */
        public static final Creator<User> CREATOR = new Creator<User>() {
            @Override
            public User createFromParcel(Parcel in) {
                return new User(in);
            }

            @Override
            public User[] newArray(int size) {
                return new User[size];
            }
        };

        @Override
        public int describeContents() {
            // 0 declares that the parcel holds no file descriptors; the outer class returns the
            // same.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(avatar);
            dest.writeString(nickname);
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order defines the parcel layout the constructor reads back, from best first
        // to phone last.
        dest.writeInt(best);
        dest.writeString(uid);
        dest.writeDouble(rating);
        dest.writeInt(oriPrice);
        dest.writeString(name);
        dest.writeString(subtitle);
        dest.writeString(sid);
        dest.writeInt(buyCt);
        dest.writeInt(price);
        dest.writeString(unit);
        dest.writeString(thumb);
        dest.writeDouble(dist);
        dest.writeString(sup);
        dest.writeStringList(verifs);
        dest.writeString(phone);
    }

    public static final Creator<SeekServer> CREATOR = new Creator<SeekServer>() {
        @Override
        public SeekServer createFromParcel(Parcel in) {
            return new SeekServer(in);
        }

        @Override
        public SeekServer[] newArray(int size) {
            return new SeekServer[size];
        }
    };
}
