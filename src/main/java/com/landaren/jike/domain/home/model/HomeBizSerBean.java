/*
 * Merchant entry with rating, counts, avatar and an Action, plus a list of Service items, each
 * with its own name, price and Action.
 */
package com.landaren.jike.domain.home.model;

import com.landaren.jike.domain.global.Action;

import java.util.ArrayList;

//商家服务news
public class HomeBizSerBean {

    public String name;
    public float rating;
    public int consultCt;
    public int commentCt;
    public String avatar;
    public Action action;
    public ArrayList<Service> services;

    public static class Service {
        public String name;
        public int price;
        public Action action;
    }
}
