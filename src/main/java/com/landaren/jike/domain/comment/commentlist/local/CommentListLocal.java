/*
 * Comment list source that holds the shared Retrofit API handle and is created once through
 * getInstance; CommentListRepository keeps it beside the remote source but routes both queries to
 * the remote one.
 */
package com.landaren.jike.domain.comment.commentlist.local;

import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.comment.commentlist.CommentListDataSource;
import com.landaren.jike.domain.comment.commentlist.model.CommentListBean;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import rx.Observable;

public class CommentListLocal implements CommentListDataSource {
    private static CommentListLocal INSTANCE;
    private APIService mApi;

    private CommentListLocal() {
        mApi = RetrofitUtil.getInstance().getRequestApi();
    }

    /**
     * Lazily creates the instance on the first call and returns that same object afterwards.
     */
    public static CommentListLocal getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CommentListLocal();
        }
        return INSTANCE;
    }

    @Override
    public Observable<CommentListBean> getCommentList(String uid, String skip, String limit) {
        return null;
    }

    @Override
    public Observable<CommentListBean> getCommentListBySid(String sid, String skip, String limit) {
        return null;
    }
}
