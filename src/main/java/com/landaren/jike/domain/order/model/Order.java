package com.landaren.jike.domain.order.model;

/**
 * Result of posting an order: its oid and the payment to make (amount in cents; status 1 means
 * it still has to be paid).
 */
public class Order {
    public String oid;
    public Payouts payouts;

    public static class Payouts {
        public String oid;
        public String amount;
        public int status;
    }
}
