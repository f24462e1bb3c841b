/*
 * Plain public fields shared by every task record, with no logic: text identifiers, description
 * and image list, Address, Geo and geohash location data, integer values and long timestamps.
 */
package com.landaren.jike.domain.task.model;

import com.landaren.jike.domain.geo.Geo;

import java.util.List;

public class BaseTask {
    public String tid;
    public String puid;
    public String auid;
    public String ccode;
    public String desc;
    public List<String> imgs;
    public Address address;
    public Geo geo;
    public String geohash;
    public String remarks;
    public int limit;
    public int review;
    public int fee;
    public int neg;
    public int status;
    public int lt;
    public long createdAt;
    public long updatedAt;
}
