/*
 * One provider entry in a search result list. It holds ids, contact details, a Geo location with
 * address text, visit, comment and consult counts, a rating and verification strings. _msg and
 * _call are int codes, and region is untyped.
 */
package com.landaren.jike.domain.seek;

import com.landaren.jike.domain.geo.Geo;

import java.util.List;

public class SeekServer {

    public int _msg;
    public String uid;
    public int cid;
    public int consultCt;
    public String avatar;
    public String phone;
    public Object region;
    public String name;
    public String addressStr;
    public String company;
    public int _call;
    public Geo geo;
    public int best;
    public String sid;
    public String title;
    public int commentCt;
    public String rating;
    public String nickname;
    public int visitCt;
    public List<String> verifs;
}
