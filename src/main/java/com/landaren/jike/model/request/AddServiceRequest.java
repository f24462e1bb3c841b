/*
 * Request body for creating a service, filled in one step by its single constructor.
 */
package com.landaren.jike.model.request;

public class AddServiceRequest  extends BaseRequest {
    public String desc;
    public String name;
    public int price;
    public String serviceTime;
    public int serviceArea;
    public String unit;


    /**
     * Argument order differs from field order: name comes before desc, and unit before
     * serviceTime; the int userId widens into BaseRequest's long field.
     */
    public AddServiceRequest(int userId, String name, String desc, int price,
                             String unit, String serviceTime, int serviceArea) {
        this.userId = userId;
        this.name = name;
        this.desc = desc;
        this.price = price;
        this.unit = unit;
        this.serviceTime = serviceTime;
        this.serviceArea = serviceArea;
    }
}
