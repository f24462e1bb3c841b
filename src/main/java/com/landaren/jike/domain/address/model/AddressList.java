/*
 * Holds a list of addresses with an updatedAt timestamp.
 */
package com.landaren.jike.domain.address.model;

import java.util.List;

public class AddressList {
    public long updatedAt;
    public List<Address> list;
}
