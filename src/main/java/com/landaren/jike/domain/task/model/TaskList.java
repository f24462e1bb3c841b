/*
 * Task list payload with a long updatedAt value, emitted by the list calls.
 */
package com.landaren.jike.domain.task.model;

import java.util.List;

public class TaskList {
    public List<Task> list;
    public long updatedAt;
}
