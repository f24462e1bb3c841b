/*
 * Login or token-refresh payload; every field is a String, exp included.
 */
package com.landaren.jike.domain.account.user;

public class Login {
    public String token;

    public String uid;
    public String _new;
    public String _filled;
    public String exp;
}
