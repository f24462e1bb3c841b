/*
 * Holds the parameter names used to page through one channel's services.
 */
package com.landaren.jike.http.port;

public interface IQueryChannel {

    //通过频道id分页获取服务
      static String[] QUERYCHANNEL = {
                "channelId",
                "start",
                "count"

        };
}
