/*
 * Response model holding a list of Task entries.
 */
package com.landaren.jike.model.response;

import com.landaren.jike.model.Task;

import java.util.List;

public class GetSurrounderTaskResponse  {
    public List<Task> tasks;
}
