/*
 * Pairs the comment screen with its presenter: the presenter posts the parameter map, and the
 * view's onSuccess is the only callback that reports a finished post.
 */
package com.landaren.jike.ui.comment;

import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.HashMap;

/**
 * 评价页面  MVPContract接口
 * 由Presenter层调用View层接口进行、页面设置
 */
public interface CommentContract {
    interface View extends IBaseView<Presenter> {
        void onSuccess();            //评论成功
    }
    interface Presenter extends IBasePresenter {
        void postComment(HashMap<String, Object> paramMap);     //提交评论内容
    }
}
