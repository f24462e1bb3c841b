/*
 * Serializable city holding its own id, its name and the id of its province.
 */
package com.landaren.jike.model;

import java.io.Serializable;

public class City implements Serializable {
    public String cityId;
    public String provinceId;
    public String cityName;
}
