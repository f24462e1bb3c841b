/*
 * Request body setting a task's status by its id; it also implements Serializable.
 */
package com.landaren.jike.model.request;

import java.io.Serializable;

public class UpdateTaskRequest extends BaseRequest implements Serializable{
    public  int id;
    public int status;

    public UpdateTaskRequest() {
        super();
    }

    /**
     * Leaves the inherited userId at its default of 0.
     */
    public UpdateTaskRequest(int id, int status) {
        this.id = id;
        this.status = status;
    }

}
