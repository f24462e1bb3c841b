/*
 * Response model listing the channels that ChannelProvider.getAllChannel requests.
 */
package com.landaren.jike.model.response;

import com.landaren.jike.model.Channel;

import java.util.List;

public class GetAllChannelResponse {
    public List<Channel> channels;
}
