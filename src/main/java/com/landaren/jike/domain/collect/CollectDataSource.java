package com.landaren.jike.domain.collect;

import com.landaren.jike.domain.collect.model.CollectServiceListBean;
import com.landaren.jike.domain.collect.model.CollectUserListBean;

import rx.Observable;

/**
 * Contract for the saved services and users. CollectRepository and CollectLocalDataSource
 * implement it.
 */
public interface CollectDataSource {


    /**
     * 获取收藏的服务列表
     *
     * @param skip  页码
     * @param limit 数目
     */
    Observable<CollectServiceListBean> getCollectServiceList(int skip, int limit);


	/**
	 * 获取收藏的用户列表
	 *
	 * @param skip  页码
	 * @param limit 数目
	 */
	Observable<CollectUserListBean> getCollectUserList(int skip, int limit);


	/**
	 * 删除收藏的服务
	 */
	Observable<String> deleteCollectService(String sid);


	/**
	 * 删除收藏的用户
	 */
	Observable<String> deleteCollectUser(String uid);


}
