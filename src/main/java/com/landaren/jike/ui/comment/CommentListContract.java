/*
 * Links the review list screen to its presenter. The presenter loads a first page by user id or by
 * service-provider id, and later pages by skip and limit. It drives the view's list setters and
 * loading indicator.
 */
package com.landaren.jike.ui.comment;

import com.landaren.jike.domain.comment.model.CommentBean;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.List;

/**
 * 评论列表页面  MVPContract接口
 * 由Presenter层调用View层接口进行、页面设置
 */
public interface CommentListContract {
    interface View extends IBaseView<Presenter> {
        void setCommentList(List<CommentBean> result);

        void setCommentListMore(List<CommentBean> result);

        void showLoading();

        void hideLoading();
    }

    interface Presenter extends IBasePresenter {
        void getCommentListByUid(String uid);

        void getCommentListBySid(String sid);

        /**
         * Skip is the number of reviews already shown and limit is the page size, both as decimal
         * strings, for example "20" and "20".
         */
        void getCommentListByUidMore(String uid, String skip, String limit);

        void getCommentListBySidMore(String sid, String skip, String limit);
    }
}
