/*
 * Declares one request method that takes a tag, a numeric method, a URL, a listener and a
 * parameter string.
 */
package com.landaren.jike.domain;

public interface IAjaxRequest {
    void ajaxRequest(Object tag, int method, String url, IAjaxRequestListener listener, String params);
}
