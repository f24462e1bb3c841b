/*
 * Comment post source created once through getInstance and holding the shared Retrofit API handle;
 * CommentRepository builds it alongside CommentRemote but sends posts to the remote one.
 */
package com.landaren.jike.domain.comment.local;

import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.comment.CommentDataSource;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import java.util.HashMap;

import rx.Observable;

public class CommentLocal implements CommentDataSource {
    private static CommentLocal INSTANCE;
    private APIService mApi;

    private CommentLocal() {
        mApi = RetrofitUtil.getInstance().getRequestApi();
    }

    /**
     * Lazily creates the single instance on first call.
     */
    public static CommentLocal getInstance(){
        if (INSTANCE == null){
            INSTANCE = new CommentLocal();
        }
        return INSTANCE;
    }

    @Override
    public Observable<String> postComment(HashMap<String, Object> para) {
        return null;
    }
}
