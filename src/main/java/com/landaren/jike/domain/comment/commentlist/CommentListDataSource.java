/*
 * Contract for paged comment lists, queried by uid or by sid, with skip and limit passed as
 * strings.
 */
package com.landaren.jike.domain.comment.commentlist;

import com.landaren.jike.domain.comment.commentlist.model.CommentListBean;

import rx.Observable;

public interface CommentListDataSource {

    Observable<CommentListBean> getCommentList( String uid, String skip,  String limit);

    Observable<CommentListBean> getCommentListBySid(String sid,  String skip,  String limit);

}
