/*
 * Plain public-field holder for one collected service entry; the nested Time class carries a from
 * and a to string.
 */
package com.landaren.jike.domain.collect.model;

public class CollectServiceBean {

    public String name;
    public Time time;
    public int dp;
    public int[] mode;
    public String sid;
    public int _inv;
    public String uid;
    public String thumb;
    public String unit;
    public float price;


    public static class Time{
        public String to;
        public String from;
    }
}
