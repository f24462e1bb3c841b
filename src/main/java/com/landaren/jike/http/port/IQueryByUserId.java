/*
 * Holds the parameter names for a paged list of one user's services, with an image option.
 */
package com.landaren.jike.http.port;

public interface IQueryByUserId {

    //通过用户id获取其服务列表
    static String[] QUERYBYUSERID = {
                "targetUserId",
                "start",
                "count",
            "needServiceImg"

    };
}
