/*
 * Full record of one service, which ServiceDetailPresenter reads field by field to fill the seek
 * screen.
 */
package com.landaren.jike.domain.seek;

import com.landaren.jike.domain.geo.Geo;

import java.util.List;

public class ServiceDetail {

    public String name;
    public int cid;
    public int area;
    public String sid;
    public String unit;
    public String collCt;
    /**
     * ServiceDetailPresenter hides the bottom bar only when both _msg and _call are 0.
     */
    public int _msg;
    public String sourceId;
    public String details;
    public String uid;
    public long updatedAt;
    public String commentCt;
    public Object certs;
    public int _call;
    public Geo geo;
    public int neg;
    public String rating;
    public String price;
    public String phone;
    public String visitCt;
    public int status;
    public String buyCt;
    public TimeBean time;
    public String sourceTit;
    public String consultCt;
    public List<Integer> mode;
    public List<String> scodes;
    /**
     * Any non-null list turns the medal on, even an empty one.
     */
    public List<String> verifs;
    public List<String> imgs;
    public List<String> tags;
    public List<String> snames;

    public static class TimeBean {

        public String from;
        public String to;
    }
}
