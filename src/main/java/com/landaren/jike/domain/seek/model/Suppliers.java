/*
 * One supplier entry inside a quick option, with identity, contact details, price, avl and seled
 * values.
 */
package com.landaren.jike.domain.seek.model;

public class Suppliers {

    public String id;
    public String uid;
    public String name;
    public String tips;
    public int avl;
    public String avatar;
    public String phone;
    public int price;
    public int seled;
}
