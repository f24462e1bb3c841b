/*
 * Wraps a list of services in which each entry keeps serviceImgs as plain strings rather than Img
 * objects, and visitCount as a String.
 */
package com.landaren.jike.model;

import java.util.List;

public class ServiceProject {

    public List<ServicesEntity> services;

    /**
     * Declared as a static nested class, so entries can be created without an enclosing
     * ServiceProject instance.
     */
    public static class ServicesEntity {

        public int id;
        public int userId;
        public String title;
        public String company;
        public String name;
        public String nickName;
        public int isAuthentic;
        public String unit;
        public long createTime;
        public int secondCategoryId;
        public String visitCount;
        public double latitude;
        public int firstCategoryId;
        public int price;
        public double longitude;
        public String serviceTime;
        public String serviceArea;
        public int skillCertify;
        public List<String> serviceImgs;
    }
}
