/*
 * Wraps payload responses from APIService: a status code, a message and typed data.
 */
package com.landaren.jike.domain;

public class BaseModel<T> {
    public int code;
    public String msg;
    public T data;
}
