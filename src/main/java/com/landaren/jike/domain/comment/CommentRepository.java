/*
 * Single shared entry point for posting comments: it pairs the remote and local sources at first
 * use and sends every post to the remote source, returning that Observable untouched.
 */
package com.landaren.jike.domain.comment;

import com.landaren.jike.domain.comment.local.CommentLocal;
import com.landaren.jike.domain.comment.remote.CommentRemote;

import java.util.HashMap;

import rx.Observable;

public class CommentRepository implements CommentDataSource{
    private static CommentRepository INSTANCE;
    private CommentRemote mRemote;
    private CommentLocal mLocal;

    private CommentRepository(CommentRemote commentRemote, CommentLocal commentLocal) {
        mRemote = commentRemote;
        mLocal = commentLocal;
    }

    public static CommentRepository getInstance(){
        if (INSTANCE == null){
            INSTANCE = new CommentRepository(CommentRemote.getInstance(),CommentLocal
                    .getInstance());
        }
        return INSTANCE;
    }


    @Override
    public Observable<String> postComment(HashMap<String, Object> para) {
        // Delegates to CommentRemote, which maps a zero code to "success" and any other code to an
        // error.
        return mRemote.postComment(para);
    }
}
