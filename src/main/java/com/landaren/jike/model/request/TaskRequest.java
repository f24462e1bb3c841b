/*
 * Request body for publishing a task: fee, address parts, coordinates, time limit, scheduled time
 * and free text. The full constructor does not touch the inherited userId.
 */
package com.landaren.jike.model.request;

public class TaskRequest extends BaseRequest{
    public String city;
    public String detail;
    public String detailAddress;
    public String district;
    /**
     * Boxed Long, so a request built with the no-argument constructor holds null here rather than
     * 0; the full constructor autoboxes its long argument.
     */
    public Long dating;
    public int fee;
    public double latitude;
    public double longitude;
    public String province;
    public String remarks;
    public String street;
    public int timelimit;

    /**
     * The distrect parameter fills the district field, and longitude comes before latitude in this
     * argument list.
     */
    public TaskRequest(int fee, String province, String city, String distrect, String street, String detailAddress,
                       double longitude, double latitude, int timelimit, long dating, String detail, String remarks) {
        this.fee = fee;
        this.province = province;
        this.city = city;
        this.district = distrect;
        this.street = street;
        this.detailAddress = detailAddress;
        this.longitude = longitude;
        this.latitude = latitude;
        this.timelimit = timelimit;
        this.dating= dating;
        this.detail = detail;
        this.remarks = remarks;
    }

    public TaskRequest() {
        super();
    }
}
