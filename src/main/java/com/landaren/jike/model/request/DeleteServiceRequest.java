/*
 * Request body naming, by int id, the service to delete, alongside the inherited userId.
 */
package com.landaren.jike.model.request;

public class DeleteServiceRequest extends BaseRequest{
    public int id;
}
