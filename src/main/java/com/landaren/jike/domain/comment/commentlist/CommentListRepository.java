/*
 * Single shared entry point for paged comment lists: both queries go straight to
 * CommentListRemote, and the Observable it returns is handed back unchanged.
 */
package com.landaren.jike.domain.comment.commentlist;

import com.landaren.jike.domain.comment.commentlist.local.CommentListLocal;
import com.landaren.jike.domain.comment.commentlist.model.CommentListBean;
import com.landaren.jike.domain.comment.commentlist.remote.CommentListRemote;

import rx.Observable;

public class CommentListRepository implements CommentListDataSource {
    private static CommentListRepository INSTANCE;
    private CommentListRemote mRemote;
    private CommentListLocal mLocal;

    private CommentListRepository(CommentListRemote commentRemote, CommentListLocal commentLocal) {
        mRemote = commentRemote;
        mLocal = commentLocal;
    }

    /**
     * Builds the instance on the first call from the remote and local singletons; later calls
     * return the same one.
     */
    public static CommentListRepository getInstance(){
        if (INSTANCE == null){
            INSTANCE = new CommentListRepository(CommentListRemote.getInstance(),CommentListLocal
                    .getInstance());
        }
        return INSTANCE;
    }


    @Override
    public Observable<CommentListBean> getCommentList(String uid, String skip, String limit) {
        return mRemote.getCommentList(uid,skip,limit);
    }

    @Override
    public Observable<CommentListBean> getCommentListBySid(String sid, String skip, String limit) {
        // Skip and limit stay strings end to end, so no numeric check happens here.
        return mRemote.getCommentListBySid(sid, skip, limit);
    }
}
