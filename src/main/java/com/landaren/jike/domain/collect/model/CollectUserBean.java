/*
 * Plain public-field holder for one collected user entry; CollectUserListBean groups these, and
 * getCollectUserList emits that list.
 */
package com.landaren.jike.domain.collect.model;

public class CollectUserBean {

    public String uid;
    public String title;
    public String nickname;
    // JSON-encoded array of service image paths
    public String services;
    public String company;
    public float rating;
    public int _call;
    public int _msg;
    public int _inv;
    public String phone;
    public String avatar;
}
