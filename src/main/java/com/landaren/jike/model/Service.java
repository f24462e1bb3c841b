/*
 * Service record with fields similar to JikeService, but it is not Serializable, holds userId as a
 * long and visitCount as an int, and has only the default constructor, so every field starts at
 * its default.
 */
package com.landaren.jike.model;

import java.util.List;

public class Service {
    public int id;
    public long userId;
    public String title;
    public String company;
    public String name;
    public String nickName;
    public int isAuthentic;
    public String unit;
    public long createTime;
    public int secondCategoryId;
    public int visitCount;
    public double latitude;
    public int firstCategoryId;
    public int price;
    public double longitude;
    public String serviceTime;
    public String serviceArea;
    public int skillCertify;


    public String userAvatarUrl;
    public List<Img> serviceImgs;
}
