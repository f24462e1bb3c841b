package com.landaren.jike.domain.account.user;

import com.google.gson.internal.LinkedTreeMap;
import com.landaren.jike.domain.comment.model.CommentBean;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * Another user as served by the API (service provider page, chat peer), cached one row per uid.
 * ratings maps a star count ("1".."5") to its share of the comments; _msg and _call are 1 when
 * chat or calling is allowed; collected is 1 when the signed-in user has collected this user.
 */
public class User extends DataSupport {
    private int id;

    @Column(unique = true)
    private String uid;
    private String acct;
    private String edu;
    private String exp;
    private String phone;
    private Profile profile;
    private List<String> verifs;
    private List<CommentBean> comments;
    private int commentCt;
    private float rating;
    private LinkedTreeMap<String, Float> ratings;
    private int collected;
    private int _call;
    private int _msg;

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getAcct() {
        return acct;
    }

    public void setAcct(String acct) {
        this.acct = acct;
    }

    public String getEdu() {
        return edu;
    }

    public void setEdu(String edu) {
        this.edu = edu;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public String getPhone() {
        return phone;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public List<String> getVerifs() {
        return verifs;
    }

    public List<CommentBean> getComments() {
        return comments;
    }

    public int getCommentCt() {
        return commentCt;
    }

    public float getRating() {
        return rating;
    }

    public LinkedTreeMap<String, Float> getRatings() {
        return ratings;
    }

    public int getCollected() {
        return collected;
    }

    public int get_call() {
        return _call;
    }

    public int get_msg() {
        return _msg;
    }
}
