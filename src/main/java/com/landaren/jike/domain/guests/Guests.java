/*
 * Plain holder for the exp, gid and token strings.
 */
package com.landaren.jike.domain.guests;

public class Guests {

    public String exp;
    public String gid;
    public String token;
}
