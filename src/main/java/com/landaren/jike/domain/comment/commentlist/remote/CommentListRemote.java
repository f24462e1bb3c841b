/*
 * Fetches paged comment lists over the Retrofit APIService, either for a uid through
 * getUserCommentList or for a sid through getServiceCommentList. Each response envelope is
 * flatMapped: code 0 emits its data, and any other code ends the stream with an error. Skip and
 * limit are forwarded as given, as strings.
 */
package com.landaren.jike.domain.comment.commentlist.remote;

import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.comment.commentlist.CommentListDataSource;
import com.landaren.jike.domain.comment.commentlist.model.CommentListBean;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import rx.Observable;
import rx.functions.Func1;

public class CommentListRemote implements CommentListDataSource {
    private static CommentListRemote INSTANCE;
    private APIService mApi;

    private CommentListRemote( ) {
        // The API handle is fetched once and shared by both queries.
        mApi = RetrofitUtil.getInstance().getRequestApi();
    }

    public static CommentListRemote getInstance( ){
        if (INSTANCE == null)
        {
            INSTANCE = new CommentListRemote();
        }
        return INSTANCE;
    }

    @Override
    public Observable<CommentListBean> getCommentList( String uid,  String skip,  String limit) {
        return
                mApi.getUserCommentList(uid,skip,limit)
                .flatMap(new Func1<BaseModel<CommentListBean>, Observable<CommentListBean>>() {
                    @Override
                    public Observable<CommentListBean> call(BaseModel<CommentListBean> commentListBeanBaseModel) {
                        // Zero is the only success code; the payload is emitted as it arrives.
                        if (commentListBeanBaseModel.code ==0)
                        {
                            return Observable.just(commentListBeanBaseModel.data);
                        }
                        else
                        {
                            // Unlike the collect and comment-post sources, the error message here
                            // is the server's msg alone, not passed through HttpErrorUtil, so
                            // subscribers receive exactly the server text.
                            return Observable.error(new Throwable(commentListBeanBaseModel.msg));
                        }
                    }
                });
    }

    @Override
    public Observable<CommentListBean> getCommentListBySid( String sid,  String skip,  String limit) {
        return
                mApi.getServiceCommentList(sid,skip,limit)
                .flatMap(new Func1<BaseModel<CommentListBean>, Observable<CommentListBean>>() {
                    @Override
                    public Observable<CommentListBean> call(BaseModel<CommentListBean> commentListBeanBaseModel) {
                        // Same envelope check as getCommentList, applied to the sid-based
                        // endpoint.
                        if (commentListBeanBaseModel.code ==0)
                        {
                            return Observable.just(commentListBeanBaseModel.data);
                        }
                        else
                        {
                            return Observable.error(new Throwable(commentListBeanBaseModel.msg));
                        }
                    }
                });
    }

}
