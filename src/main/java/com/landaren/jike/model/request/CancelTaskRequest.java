/*
 * Request body naming a task by int id, plus the status value to send.
 */
package com.landaren.jike.model.request;

public class CancelTaskRequest extends BaseRequest{
    public int id;
    public int status;
}
