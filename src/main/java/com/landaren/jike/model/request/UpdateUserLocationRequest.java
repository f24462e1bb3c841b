/*
 * Request body sending the user's coordinates, each held as a String rather than a double.
 */
package com.landaren.jike.model.request;

public class UpdateUserLocationRequest extends BaseRequest {
    public String latitude;
    public String longitude;
}
