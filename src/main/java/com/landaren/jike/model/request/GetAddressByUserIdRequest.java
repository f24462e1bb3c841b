/*
 * Paging request for a user's addresses, carrying start and count as ints beside the inherited
 * userId.
 */
package com.landaren.jike.model.request;

public class GetAddressByUserIdRequest extends BaseRequest{
    public int count;
    public int start;
}
