/*
 * Real-name verification result with the holder's name and card number.
 */
package com.landaren.jike.domain.bankcard.data;

public class Verified {
    public int verified;
    public String cardno;
    public int review;
    public String realname;
}
