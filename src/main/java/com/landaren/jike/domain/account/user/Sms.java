/*
 * SMS-code response payload carrying a single int named _new.
 */
package com.landaren.jike.domain.account.user;

public class Sms {
    public int _new;
}
