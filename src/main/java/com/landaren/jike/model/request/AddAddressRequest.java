/*
 * Request body for adding an address; the full constructor copies its nine arguments straight into
 * the matching public fields.
 */
package com.landaren.jike.model.request;

public class AddAddressRequest extends BaseRequest{
    public String city;
    public String street;
    public String detailAddress;
    public String district;
    public String isAutoSave;
    public double latitude;
    public double longitude;
    public String province;
    public String tag;
    /**
     * Latitude comes before longitude in this argument list, the reverse of TaskRequest's
     * constructor; userId is not set here, and AddressProvider.addAddress overwrites it before
     * posting anyway.
     */
    public AddAddressRequest(String city, String street, String detailAddress,
                             String district, String isAutoSave, double latitude, double longitude, String province, String tag) {
        this.city = city;
        this.street = street;
        this.detailAddress = detailAddress;
        this.district = district;
        this.isAutoSave = isAutoSave;
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.tag = tag;
    }
    public AddAddressRequest() {
        super();
    }
}
