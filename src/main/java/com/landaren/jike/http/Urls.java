/*
 * Holds the server endpoint strings as interface constants. Most are paths appended to URL_BASE,
 * whose host depends on the JiKeApp.isOfficial flag, while the two geocoding endpoints at the end
 * are absolute addresses. The flag is read when these constants are initialized, so a later change
 * to it leaves every URL as it was.
 */
package com.landaren.jike.http;

import com.landaren.jike.JiKeApp;

public interface Urls {
    /**
     * Two hosts, chosen by the flag; every constant built from URL_BASE follows this choice.
     */
    String URL_BASE = JiKeApp.isOfficial ? "http://api.m.backend.example/" : "http://t.api.m.backend.example/";

    /**
     * A second base chosen by the same flag, separate from URL_BASE and not used by any path in
     * this interface.
     */
    String SHAPE_BASE_URL = JiKeApp.isOfficial ? "http://203.0.113.10/" : "http://203.0.113.11/";

    /**
     * Account endpoints: each joins URL_BASE with a user or avatar path.
     */
    String URL_SMSCODE = URL_BASE + "user/smscode";
    String URL_SIGN = URL_BASE + "user/sign";
    String URL_UPDATE = URL_BASE + "user/update";
    String URL_DOWNLOAD_URL = URL_BASE + "avatar/downloadUrl";

    /**
     * 发布任务
     */
    String URL_PUBLISH_TASK = URL_BASE + "task/publish";

    /**
     * 修改任务
     */
    String URL_MODIFY_TASK = URL_BASE + "task/update";

    /**
     * 取消任务
     */
    String URL_CANCEL_TASK = URL_BASE + "task/updateStatus";

    /**
     * 获取周边任务
     */
    String URL_ALL_TASK = URL_BASE + "task/all";

    /**
     * 上传任务图片
     */
    String URL_UPLOAD_TASK = URL_BASE + "task/img/upload";

    /**
     * 上传当前位置
     */
    String URL_UPLOAD_LOCATION = URL_BASE + "user/uploadLocation";

    /**
     * 上传头像
     */
    String URL_UPLOAD_AVATAR = URL_BASE + "avatar/upload";

    /**
     * 获取用户信息
     */
    String URL_GET_USERINFO = URL_BASE + "user/info";

    /**
     * 添加地址
     */
    String URL_ADD_ADDRESS = URL_BASE + "user/address/add";
    /**
     * 通过Address_id获取address
     */
    String URL_GET_ADDRESS_BY_ID = URL_BASE + "user/address/getById";
    /**
     * 通过user_id获取address
     */
    String URL_GET_ADDRESS_BY_USERID = URL_BASE + "user/address/getByUserId";

    /**
     * 删除address
     */
    String URL_DEL_ADDRESS = URL_BASE + "user/address/del";

    /**
     * 更新address
     */
    String URL_UPDATE_ADDRESS = URL_BASE + "user/address/update";
    /**
     * 添加服务
     */
    String URL_ADD_SERVICE = URL_BASE + "service/add";
    /**
     * 更新服务
     */
    String URL_UPDATE_SERVICE = URL_BASE + "service/update";
    /**
     * 删除服务
     */
    String URL_DELETE_SERVICE = URL_BASE + "service/del";
    /**
     * 删除服务图片
     */
    String URL_DELETE_SERVICE_IMG = URL_BASE + "service/img/del";

    /**
     * 批量添加服务
     */
    String URL_ADDBATCH_SERVICE = URL_BASE + "service/addlist";
    /**
     * 获取新手指引
     */
    String URL_GUILDE = URL_BASE + "category/guide";
    /**
     * 查询服务
     */
    String URL_QUERY_SERVICE = URL_BASE + "service/query";
    /**
     * 根据用户id查询服务
     */
    String URL_QUERY_SERVICE_BY_USERID = URL_BASE + "service/queryByUserId";
    /**
     * 根据服务保存的关键字查询服务
     */
    String URL_QUERY_SERVICE_BY_KEYWORD = URL_BASE + "service/queryByKeyWord";
    /**
     * 获取所有的频道
     */
    String URL_GET_ALL_CHANNEL = URL_BASE + "channel/all";
    /**
     * 根据频道id查询服务
     */
    String URL_QUERY_CHANNEL_BY_ID = URL_BASE + "channel/service";
    /**
     * 根据服务id查询服务信息
     */
    String URL_QUERY_SERVICE_BY_ID = URL_BASE + "service/queryById";
    /**
     * 上传服务图片
     */
    String URL_SERVICE_UPLOAD = URL_BASE + "service/img/upload";
    /**
     * Path for fetching the download URL of a service image, built on URL_BASE like its
     * neighbours.
     */
    String URL_SERVICE_DOWNLOAD = URL_BASE + "service/img/downloadUrl";
    /**
     * 统计用户数量
     */
    String URL_STATISTICS_USER_COUNT = URL_BASE + "statistics/user/count";

    /**
     * 获取所有的省市区
     */
    String URL_GET_ALL_AREA = URL_BASE + "user/area/all";

    /**
     * 获取地址详述
     */
    String URL_GET_ADDRESS_DETIL = "http://restapi.amap.com/v3/geocode/geo";
    /**
     * Like the entry above, an absolute external geocoding address that ignores URL_BASE and the
     * flag, so the environment switch does not move it.
     */
    String URL_GET_BAIDU_ADDRESS_DETIL = "http://api.map.baidu.com/geocoder/v2/";

}
