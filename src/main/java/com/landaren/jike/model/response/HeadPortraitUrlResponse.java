/*
 * Response model carrying a single url string.
 */
package com.landaren.jike.model.response;

public class HeadPortraitUrlResponse {
    public String  url;
}
