/*
 * Callback for an OkHttp call: requestOk receives the response, and requestError receives the
 * failed request with its IOException.
 */
package com.landaren.jike.http.okhttp;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public interface OkhttpListener {

    public void requestOk(Response response);

    public void requestError(Request request, IOException e);

}
