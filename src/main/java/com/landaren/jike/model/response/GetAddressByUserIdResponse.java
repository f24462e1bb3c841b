/*
 * Response model listing the addresses belonging to a user.
 */
package com.landaren.jike.model.response;

import com.landaren.jike.model.Address;

import java.util.List;

public class GetAddressByUserIdResponse {
    public List<Address> addresses;
}
