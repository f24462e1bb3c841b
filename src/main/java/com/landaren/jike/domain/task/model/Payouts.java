/*
 * Plain payout record read through Task.payouts: a status, an integer amount and an oid string.
 */
package com.landaren.jike.domain.task.model;

public class Payouts {
    public int status;
    public int amount;
    public String oid;
}
