/*
 * Contract for posting a comment built from a key-value parameter map.
 */
package com.landaren.jike.domain.comment;

import java.util.HashMap;

import rx.Observable;

public interface CommentDataSource {
    Observable<String> postComment(HashMap<String,Object> para);
}
