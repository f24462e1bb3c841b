/*
 * Request body for editing a service: AddServiceRequest's fields plus the service's int id.
 */
package com.landaren.jike.model.request;

public class UpdateServiceRequest extends BaseRequest{
    public int id;
    public String desc;
    public String name;
    public int price;
    public String serviceTime;
    public int serviceArea;
    public String unit;


    /**
     * serviceId fills the id field while userId goes to the inherited BaseRequest field; the
     * remaining arguments keep AddServiceRequest's constructor order.
     */
    public UpdateServiceRequest(int userId, int serviceId,String name, String desc, int price,
                             String unit, String serviceTime, int serviceArea) {
        this.userId = userId;
        this.id = serviceId;
        this.name = name;
        this.desc = desc;
        this.price = price;
        this.unit = unit;
        this.serviceTime = serviceTime;
        this.serviceArea = serviceArea;
    }
}
