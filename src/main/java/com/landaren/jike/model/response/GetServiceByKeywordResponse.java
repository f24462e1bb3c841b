/*
 * Response model listing JikeService entries for a keyword query.
 */
package com.landaren.jike.model.response;

import com.landaren.jike.model.JikeService;

import java.util.List;

public class GetServiceByKeywordResponse {
    public List<JikeService> services;
}
