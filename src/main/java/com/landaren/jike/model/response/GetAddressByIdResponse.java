/*
 * Response model holding the one Address fetched by id.
 */
package com.landaren.jike.model.response;

import com.landaren.jike.model.Address;

public class GetAddressByIdResponse {
    public Address address;
}
