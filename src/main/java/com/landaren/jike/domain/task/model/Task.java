/*
 * Extends BaseTask with type, phone, string timestamps for start, acceptance and completion, two
 * Pinfo records and Payouts.
 */
package com.landaren.jike.domain.task.model;

public class Task extends BaseTask{

    public String type;
    public String phone;
    public String startedAt;
    public String acceptedAt;
    public String completedAt;

    public Pinfo pinfo;
    public Pinfo ainfo;

    public Payouts payouts;
}
