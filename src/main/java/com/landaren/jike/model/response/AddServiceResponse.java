/*
 * Response model carrying only the id of a newly created service.
 */
package com.landaren.jike.model.response;

public class AddServiceResponse {
    public int serviceId;
}
