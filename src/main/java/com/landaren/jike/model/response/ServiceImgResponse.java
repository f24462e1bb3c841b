/*
 * Response model listing image entries, each holding only a url string.
 */
package com.landaren.jike.model.response;

import java.util.List;

public class ServiceImgResponse {
    public List<ImgsEntity> imgs;

    public static class ImgsEntity {
        public String url;
    }
}
