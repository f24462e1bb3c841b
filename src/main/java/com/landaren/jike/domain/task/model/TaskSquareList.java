/*
 * Square listing payload: only a list of Task records, without updatedAt.
 */
package com.landaren.jike.domain.task.model;

import java.util.List;

public class TaskSquareList {
    public List<Task> list;
}
