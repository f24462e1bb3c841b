/*
 * Full-image merchant entry with name, desc, price, oriPrice, img, a long limit and an Action.
 */
package com.landaren.jike.domain.home.model;

import com.landaren.jike.domain.global.Action;

//商家全图news
public class HomeBizFullImgBean {

    public String name;
    public String desc;
    public int price;
    public int oriPrice;
    public String img;
    public long limit;
    public Action action;

}
