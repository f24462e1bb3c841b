/*
 * Common base that the request bodies extend, holding only the caller's user id as a long.
 */
package com.landaren.jike.model.request;

public class BaseRequest {
    public long userId;
}
