/*
 * Fields for one merchant evaluation entry: rating, consult and comment counts, price, a comment
 * text and its Action.
 */
package com.landaren.jike.domain.home.model;

import com.landaren.jike.domain.global.Action;

//    ·商家评测news
public class HomeBizEvalBean {

    public String supplier;
    public float rating;
    public int consultCt;
    public int commentCt;
    public String name;
    public String avatar;
    public int price;
    public String comment;
    public Action action;

}
