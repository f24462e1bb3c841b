/*
 * Plain holder of a city and its districts, both kept as single strings.
 */
package com.landaren.jike.domain.service.model;

public class ServiceDetailCityString {
    public String  city ;
    public String districts;
}
