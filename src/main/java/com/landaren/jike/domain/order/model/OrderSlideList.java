/*
 * Wraps a list of OrderSlide as the payload of order-list responses.
 */
package com.landaren.jike.domain.order.model;

import java.util.List;

public class OrderSlideList {
    public List<OrderSlide> list;
}
