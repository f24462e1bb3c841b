/*
 * Response model holding the Address produced by an add-address call.
 */
package com.landaren.jike.model.response;

import com.landaren.jike.model.Address;

public class AddAddressResponse {
    public Address address;
}
