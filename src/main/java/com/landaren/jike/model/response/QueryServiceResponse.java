/*
 * Response model listing JikeService entries returned by a service query.
 */
package com.landaren.jike.model.response;

import com.landaren.jike.model.JikeService;

import java.util.List;

public class QueryServiceResponse {
    public List<JikeService> services;

}
