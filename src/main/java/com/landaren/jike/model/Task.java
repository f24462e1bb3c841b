/*
 * Serializable task record holding the owner, coordinates and geohash, fee, status, time limit,
 * remarks, category and address parts, with dating and createTime kept as long values.
 */
package com.landaren.jike.model;

import java.io.Serializable;

public class Task implements Serializable {

    public long dating;
    public long id;
    public long userId;
    public String detail;
    public String userAvatarUrl;
    public double latitude;
    public double longitude;
    public long createTime;
    public double fee;
    public int status;
    public int timelimit;
    public String remarks;
    public String category;

    public String detailAddress;
    public String province;
    public String city;
    public String district;
    public String street;
    public String geohash;

    public String toTaskLimitString(){


        return null;
    }



}
