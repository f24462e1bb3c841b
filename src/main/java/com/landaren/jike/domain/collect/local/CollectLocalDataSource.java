/*
 * Local collect data source kept as a singleton, created lazily by getInstance behind a private
 * constructor. All four operations return null rather than an Observable, so nothing is stored or
 * read here.
 */
package com.landaren.jike.domain.collect.local;

import com.landaren.jike.domain.collect.CollectDataSource;
import com.landaren.jike.domain.collect.model.CollectServiceListBean;
import com.landaren.jike.domain.collect.model.CollectUserListBean;

import rx.Observable;

public class CollectLocalDataSource implements CollectDataSource {

    /**
     * Left null until the first getInstance call builds it; every later call returns that same
     * object.
     */
    private static CollectLocalDataSource INSTANCE;

    private CollectLocalDataSource() {

    }

    public static CollectLocalDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CollectLocalDataSource();
        }
        return INSTANCE;
    }

    /**
     * 获取收藏的服务列表
     *
     * @param skip  页码
     * @param limit 数目
     */
    @Override
    public Observable<CollectServiceListBean> getCollectServiceList(int skip, int limit) {
        return null;
    }

	@Override
	public Observable<CollectUserListBean> getCollectUserList(int skip, int limit) {
		return null;
	}

	/**
     * 删除收藏的服务
     *
     * @param sid
     */
    @Override
    public Observable<String> deleteCollectService(String sid) {
        return null;
    }

	@Override
	public Observable<String> deleteCollectUser(String uid) {
		return null;
	}
}
