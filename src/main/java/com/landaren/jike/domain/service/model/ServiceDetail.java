/*
 * Holds the data of one service as public fields, including prices, user, supplier, comments,
 * SKUs, offers, time limits, availability and cities, and passes it between Android components as
 * a Parcel. A Parcel carries no field names, so the constructor and writeToParcel must visit the
 * parcelled fields in the same sequence with matching read and write kinds; one mismatch misreads
 * every field after it. Nested Parcelable types parcel their own fields the same way, and lists of
 * them are rebuilt through each type's CREATOR. The fields mode, certs and ratings are never
 * written, so a copy rebuilt from a Parcel has them null.
 */
package com.landaren.jike.domain.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.landaren.jike.domain.comment.model.CommentBean;
import com.landaren.jike.domain.geo.Geo;

import java.util.List;

public class ServiceDetail implements Parcelable {
    public int dp;
    public String oriPrice;
    /**
     * A nested Parcelable holding from and to strings; it is parcelled with writeParcelable, which
     * also records its class.
     */
    public TimeBean time;
    public int _serviceId;
    public int area;
    public UserBean user;
    public int neg;
    public String phone;
    public int consultCt;
    public int buyCt;
    public String name;
    public String details;
    public int _msg;
    public int _call;
    public String updatedAt;
    public String price;
    public String thumb;
    /**
     * String lists like this one are written with writeStringList and read back with
     * createStringArrayList, which returns null when null was written.
     */
    public List<String> scodes;
    public int commentCt;
    public Supplier supplier;
    public PriceRange priceRange;
    public String weburl;
    public List<CommentBean> comments;
    public List<Sku> skus;
    public String unit;
    public List<String> tags;
    public String subtitle;
    public int status;
    public List<Cc> cc;
    /**
     * Declared as Object and given no Parcel read or write, so it is dropped when the object is
     * parcelled.
     */
    public Object certs;
    public Geo geo;
    public List<String> imgs;
    public Num num;
    public List<Offer> offers;
    /**
     * time_def, time_min and time_max are longs on both sides; reading any of them as an int would
     * shift every field that follows.
     */
    public long time_def;
    public long time_min;
    public long time_max;

    /**
     * Not parcelled, so it is null after a Parcel round trip.
     */
    public List<Integer> mode;
    public int tt;
    public long time_day_end;
    public long time_day_start;
    public int dur;
    public Avail avail;
    public List<ServiceDetailCity> cities;


    public String sid;
    public int collected;

    /**
     * collCt and visitCt are Strings while buyCt and consultCt are ints, so each is parcelled with
     * the matching writeString or writeInt call.
     */
    public String collCt;
    public String visitCt;
    public String warning;
    /**
     * A float here while Supplier.rating is a double; each one uses its own matching Parcel call.
     */
    public float rating;
    /**
     * Uses Gson's map type and is not written to the Parcel, so it is null after unparcelling.
     */
    public LinkedTreeMap<String, Float> ratings;
    public String uid;
    public String ccode;
    /**
     * Reads in exactly the order writeToParcel writes, starting with uid. Nested objects come from
     * readParcelable with that class's loader, and typed lists come from createTypedArrayList with
     * the element CREATOR. Both return null when null was written.
     */
    protected ServiceDetail(Parcel in) {
        uid = in.readString();
        name = in.readString();
        price = in.readString();
        unit = in.readString();
        details = in.readString();
        area = in.readInt();
        thumb = in.readString();
        time = in.readParcelable(TimeBean.class.getClassLoader());
        status = in.readInt();
        buyCt = in.readInt();
        collCt = in.readString();
        visitCt = in.readString();
        consultCt = in.readInt();
        updatedAt = in.readString();
        _serviceId = in.readInt();
        geo = in.readParcelable(Geo.class.getClassLoader());
        phone = in.readString();
        _call = in.readInt();
        _msg = in.readInt();
        dp = in.readInt();
        user = in.readParcelable(UserBean.class.getClassLoader());
        sid = in.readString();
        scodes = in.createStringArrayList();
        tags = in.createStringArrayList();
        imgs = in.createStringArrayList();
        neg = in.readInt();
        collected = in.readInt();
        subtitle = in.readString();
        oriPrice = in.readString();
        weburl = in.readString();
        warning = in.readString();
        rating = in.readFloat();
        commentCt = in.readInt();
        // Each element is rebuilt through CommentBean.CREATOR, which must read what writeTypedList
        // wrote for that element.
        comments = in.createTypedArrayList(CommentBean.CREATOR);
        supplier = in.readParcelable(Supplier.class.getClassLoader());
        priceRange = in.readParcelable(PriceRange.class.getClassLoader());
        skus = in.createTypedArrayList(Sku.CREATOR);
        cc = in.createTypedArrayList(Cc.CREATOR);
        num = in.readParcelable(Num.class.getClassLoader());
        offers = in.createTypedArrayList(Offer.CREATOR);

        // The scalar time block comes after the typed lists. time_day_end precedes time_day_start
        // on both sides, so swapping only one side would exchange the two values.
        time_def = in.readLong();
        time_min = in.readLong();
        time_max = in.readLong();
        tt = in.readInt();
        time_day_end = in.readLong();
        time_day_start = in.readLong();
        dur = in.readInt();
        avail = in.readParcelable(Avail.class.getClassLoader());
        ccode = in.readString();
        cities = in.createTypedArrayList(ServiceDetailCity.CREATOR);
    }

    /**
     * Holds one city code with its list of districts; ServiceDetailCityString keeps the same pair
     * as two plain strings.
     */
    public static class ServiceDetailCity implements Parcelable {
        public String code;
        public List<String> districts;
        /**
         * Reads code and then districts, matching the order writeToParcel writes them.
         */
        protected ServiceDetailCity(Parcel in) {
            code = in.readString();
            districts = in.createStringArrayList();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(code);
            dest.writeStringList(districts);
        }

        public static final Creator<ServiceDetailCity> CREATOR = new Creator<ServiceDetailCity>() {
            @Override
            public ServiceDetailCity createFromParcel(Parcel in) {
                return new ServiceDetailCity(in);
            }

            @Override
            public ServiceDetailCity[] newArray(int size) {
                return new ServiceDetailCity[size];
            }
        };
    }



    /**
     * Pairs an int status with a desc string, parcelled in that order.
     */
    public static class Avail implements Parcelable {
        public int status;
        public String desc;
        protected Avail(Parcel in) {
            status = in.readInt();
            desc = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(status);
            dest.writeString(desc);
        }

        public static final Creator<Avail> CREATOR = new Creator<Avail>() {
            @Override
            public Avail createFromParcel(Parcel in) {
                return new Avail(in);
            }

            @Override
            public Avail[] newArray(int size) {
                return new Avail[size];
            }
        };
    }

    /**
     * Holds ico and text strings. The public no-arg constructor lets code build an Offer directly,
     * while the Parcel constructor is reached through CREATOR.
     */
    public static class Offer implements Parcelable {
        public String ico;
        public String text;
        protected Offer(Parcel in) {
            ico = in.readString();
            text = in.readString();
        }

        public Offer() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(ico);
            dest.writeString(text);
        }

        public static final Creator<Offer> CREATOR = new Creator<Offer>() {
            @Override
            public Offer createFromParcel(Parcel in) {
                return new Offer(in);
            }

            @Override
            public Offer[] newArray(int size) {
                return new Offer[size];
            }
        };
    }

    /**
     * Parcels avatar, nickname, company and title, then the verifs list. The methods appear in a
     * different order here, but only the field order inside them has to match.
     */
    public static class UserBean implements Parcelable {
        public String avatar;
        public String nickname;
        public String company;
        public String title;
        public List<String> verifs;

        protected UserBean(Parcel in) {
            avatar = in.readString();
            nickname = in.readString();
            company = in.readString();
            title = in.readString();
            verifs = in.createStringArrayList();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(avatar);
            dest.writeString(nickname);
            dest.writeString(company);
            dest.writeString(title);
            dest.writeStringList(verifs);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
            @Override
            public UserBean createFromParcel(Parcel in) {
                return new UserBean(in);
            }

            @Override
            public UserBean[] newArray(int size) {
                return new UserBean[size];
            }
        };
    }

    public static class TimeBean implements Parcelable {
        public String from;
        public String to;

        protected TimeBean(Parcel in) {
            from = in.readString();
            to = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(from);
            dest.writeString(to);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<TimeBean> CREATOR = new Creator<TimeBean>() {
            @Override
            public TimeBean createFromParcel(Parcel in) {
                return new TimeBean(in);
            }

            @Override
            public TimeBean[] newArray(int size) {
                return new TimeBean[size];
            }
        };
    }

    /**
     * enroll and status ints come first, then rating as a double via writeDouble, then verifs,
     * name and company.
     */
    public static class Supplier implements Parcelable {
        public int enroll;
        public int status;
        public double rating;
        public List<String> verifs;
        public String name;
        public String company;

        protected Supplier(Parcel in) {
            enroll = in.readInt();
            status = in.readInt();
            rating = in.readDouble();
            verifs = in.createStringArrayList();
            name = in.readString();
            company = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(enroll);
            dest.writeInt(status);
            dest.writeDouble(rating);
            dest.writeStringList(verifs);
            dest.writeString(name);
            dest.writeString(company);
        }

        public static final Creator<Supplier> CREATOR = new Creator<Supplier>() {
            @Override
            public Supplier createFromParcel(Parcel in) {
                return new Supplier(in);
            }

            @Override
            public Supplier[] newArray(int size) {
                return new Supplier[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the exact sequence the Parcel constructor reads them, and passes flags on
     * to each nested writeParcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
    dest.writeString(name);
        dest.writeString(price);
        dest.writeString(unit);
        dest.writeString(details);
        dest.writeInt(area);
        dest.writeString(thumb);

        // writeParcelable stores the class name ahead of the object's fields; readParcelable needs
        // that name, together with the class loader, to recreate it.
        dest.writeParcelable(time, flags);
        dest.writeInt(status);
        dest.writeInt(buyCt);
        dest.writeString(collCt);
        dest.writeString(visitCt);
        dest.writeInt(consultCt);
        dest.writeString(updatedAt);
        dest.writeInt(_serviceId);

        dest.writeParcelable(geo, flags);


        dest.writeString(phone);
        dest.writeInt(_call);
        dest.writeInt(_msg);
        dest.writeInt(dp);
        dest.writeParcelable(user, flags);
        dest.writeString(sid);
        dest.writeStringList(scodes);
        dest.writeStringList(tags);
        dest.writeStringList(imgs);
        dest.writeInt(neg);
        dest.writeInt(collected);

        dest.writeString(subtitle);
        dest.writeString(oriPrice);
        dest.writeString(weburl);
        dest.writeString(warning);

        dest.writeFloat(rating);
        dest.writeInt(commentCt);
        // writeTypedList writes the list size, or -1 for a null list, then a presence marker and
        // the fields of each element.
        dest.writeTypedList(comments);

        dest.writeParcelable(supplier, flags);


        dest.writeParcelable(priceRange, flags);

        dest.writeTypedList(skus);
        dest.writeTypedList(cc);
        dest.writeParcelable(num, flags);
        dest.writeTypedList(offers);


        dest.writeLong(time_def);
        dest.writeLong(time_min);
        dest.writeLong(time_max);
        dest.writeInt(tt);
        dest.writeLong(time_day_end);
        dest.writeLong(time_day_start);
        dest.writeInt(dur);
        dest.writeParcelable(avail, flags);
        dest.writeString(ccode);
        // The last field written; the constructor likewise ends by reading cities with
        // createTypedArrayList.
        dest.writeTypedList(cities);

    }

    /**
     * Rebuilds ServiceDetail objects from a Parcel and creates typed arrays of them for Parcel
     * array reads.
     */
    public static final Creator<ServiceDetail> CREATOR = new Creator<ServiceDetail>() {
        @Override
        public ServiceDetail createFromParcel(Parcel in) {
            return new ServiceDetail(in);
        }

        @Override
        public ServiceDetail[] newArray(int size) {
            return new ServiceDetail[size];
        }
    };
}
