/*
 * Result of a seek request, emitted by getSeek after unwrapping: time settings with bounds and a
 * default, an embedded Quicks group, a counted list of SeekServer entries, display values and
 * coupons.
 */
package com.landaren.jike.domain.seek.model;

import com.landaren.jike.domain.coupon.model.Coupon;

import java.util.List;

public class Seek {

    public String weburl;


    public long time;
    public long time_min;
    public long time_max;
    public long time_def;
    public int intvl;

    public String cost;
    public Quicks quicks;
    public String tips;

    public int count;
    public List<SeekServer> list;


    public String type;
    public String illus;
    public String showQbtn;
    public int lt;
    public int showAvatar;
    public double rp;
    public double wp;

    public List<Coupon> coupons;
}
