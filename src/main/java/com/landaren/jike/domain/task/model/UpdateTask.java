/*
 * Carries a single action string, with no other fields or logic.
 */
package com.landaren.jike.domain.task.model;

public class UpdateTask {
    public String action;
}
