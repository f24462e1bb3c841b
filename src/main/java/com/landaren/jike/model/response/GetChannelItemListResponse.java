/*
 * Response model listing the services of one channel page, as getChannelItemListById requests.
 */
package com.landaren.jike.model.response;

import com.landaren.jike.model.JikeService;

import java.util.List;

public class GetChannelItemListResponse {
    public List<JikeService> services;
}
