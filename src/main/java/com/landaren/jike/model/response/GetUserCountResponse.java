/*
 * Response model carrying a single int, UserCount.
 */
package com.landaren.jike.model.response;

public class GetUserCountResponse {
    public int UserCount;
}
