/*
 * Public-field data holder; OrderSlideList wraps these as its list elements.
 */
package com.landaren.jike.domain.order.model;

public class OrderSlide {
    public String oid;
    public int amount;
    public String subject;
    public int status;
    public long time;
    public long createdAt;
}
