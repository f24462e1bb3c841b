/*
 * Wraps a list of Task with the list's update time.
 */
package com.landaren.jike.domain.task;

import java.util.List;

/**
 * 任务列表
 */
public class TaskList {
    public List<Task> list;
    public long updatedAt;
}
