/*
 * Posts a comment over the Retrofit APIService and reduces the reply to one result. When the
 * response code is 0 it emits the string "success"; otherwise it emits an error whose message
 * HttpErrorUtil.requestError builds from the code and the server message. One lazily created
 * instance serves all callers.
 */
package com.landaren.jike.domain.comment.remote;

import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.NoDataModel;
import com.landaren.jike.domain.comment.CommentDataSource;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import java.util.HashMap;

import rx.Observable;
import rx.functions.Func1;

public class CommentRemote implements CommentDataSource {
    private static CommentRemote INSTANCE;
    private APIService mApi;

    private CommentRemote() {
        mApi = RetrofitUtil.getInstance().getRequestApi();
    }

    public static CommentRemote getInstance(){
        if (INSTANCE == null){
            INSTANCE = new CommentRemote();
        }
        return INSTANCE;
    }

    @Override
    public Observable<String> postComment(HashMap<String, Object> para) {
        // The parameter map is handed to the API as is; its keys and values are not checked here.
        return mApi.postComment(para).flatMap(new Func1<NoDataModel, Observable<String>>() {
            @Override
            public Observable<String> call(NoDataModel noDataModel) {
                if (noDataModel.code == 0) {
                    return Observable.just("success");
                }
                else{
                    String msg = HttpErrorUtil.requestError(noDataModel.code,noDataModel.msg);
                    return Observable.error(new Throwable(msg));
                }
            }
        });
    }
}
