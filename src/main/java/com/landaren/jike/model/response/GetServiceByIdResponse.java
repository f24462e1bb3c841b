/*
 * Response model holding one JikeService looked up by id.
 */
package com.landaren.jike.model.response;

import com.landaren.jike.model.JikeService;

public class GetServiceByIdResponse {
    public JikeService service;
}
