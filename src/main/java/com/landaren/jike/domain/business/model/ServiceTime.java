/*
 * Plain pair of from and to strings with no behavior of its own.
 */
package com.landaren.jike.domain.business.model;

public class ServiceTime {

    public String from;
    public String to;

}
