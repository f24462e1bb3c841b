/*
 * Wraps the CommentBean items that both comment list queries emit.
 */
package com.landaren.jike.domain.comment.commentlist.model;

import com.landaren.jike.domain.comment.model.CommentBean;

import java.util.List;

public class CommentListBean {
    public List<CommentBean> list;
}
