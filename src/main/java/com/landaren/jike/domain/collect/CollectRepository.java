/*
 * Singleton collect data source that hands each of its four operations to the remote source it was
 * given and returns that source's Observable unchanged. getInstance uses its arguments only on the
 * first call, when the instance is built; later calls return that instance and ignore whatever
 * sources they pass. Paging values, results and errors all pass through as the remote source
 * defines them.
 */
package com.landaren.jike.domain.collect;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.collect.model.CollectServiceListBean;
import com.landaren.jike.domain.collect.model.CollectUserListBean;

import rx.Observable;

public class CollectRepository implements CollectDataSource {

    private static CollectRepository INSTANCE = null;

    private final CollectDataSource mAccountRemoteDataSource;

    private final CollectDataSource mAccountLocalDataSource;

    private CollectRepository(@NonNull CollectDataSource accountRemoteDataSource,
                              @NonNull CollectDataSource accountLocalDataSource) {
        this.mAccountRemoteDataSource = accountRemoteDataSource;
        this.mAccountLocalDataSource = accountLocalDataSource;
    }

    /**
     * The first call fixes both sources for the life of the process; e.g. passing a different
     * remote source later still returns the original instance.
     */
    public static CollectRepository getInstance(CollectDataSource accountRemoteDataSource,
                                                CollectDataSource accountLocalDataSource) {

        if (INSTANCE == null) {
            INSTANCE = new CollectRepository(accountRemoteDataSource, accountLocalDataSource);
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
        // skip and limit are forwarded untouched, so their meaning is set by the remote source.
        return mAccountRemoteDataSource.getCollectServiceList(skip, limit);
    }

	@Override
	public Observable<CollectUserListBean> getCollectUserList(int skip, int limit) {
		return mAccountRemoteDataSource.getCollectUserList(skip,limit);
	}

	/**
     * 删除收藏的服务
     *
     * @param sid
     */
    @Override
    public Observable<String> deleteCollectService(String sid) {
        return mAccountRemoteDataSource.deleteCollectService(sid);
    }

	@Override
	public Observable<String> deleteCollectUser(String uid) {
		// Forwards uid as given; any failure surfaces as an error of the returned remote
		// Observable.
		return mAccountRemoteDataSource.deleteCollectUser(uid);
	}


}
