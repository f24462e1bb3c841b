/*
 * Response model carrying only the int id of a task.
 */
package com.landaren.jike.model.response;

public class TaskResponse {
   public int taskId;
}
