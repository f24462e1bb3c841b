/*
 * Edit request for a saved address named by the long id; it holds AddAddressRequest's fields
 * except street.
 */
package com.landaren.jike.model.request;

public class UpdateAddressRequest extends BaseRequest {
    public long id;
    public String city;
    public String detailAddress;
    public String district;
    public String isAutoSave;
    public double latitude;
    public double longitude;
    public String province;
    public String tag;
}
