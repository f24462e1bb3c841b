/*
 * Item holding img, name, price, oriPrice and an Action, with both prices as ints.
 */
package com.landaren.jike.domain.home.model;

import com.landaren.jike.domain.global.Action;

public class HomeScrollSerBean {

    public String img;
    public String name;
    public int price;
    public int oriPrice;
    public Action action;

}
