/*
 * Holds the parameter name a request uses to delete one service.
 */
package com.landaren.jike.http.port;

public interface IDeleteService {

    //删除一个服务
    static String[] DELETESERVICE = {
            "id",         //服务id
    };

}
