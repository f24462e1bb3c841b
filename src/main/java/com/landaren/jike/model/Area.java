/*
 * Serializable province holding its id, its name and its list of cities.
 */
package com.landaren.jike.model;

import java.io.Serializable;
import java.util.List;

public class Area implements Serializable {
    public String provinceId;
    public String provinceName;
    public List<City> cityList;
}
