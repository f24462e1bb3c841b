/*
 * Base for presenters that keeps the caller's context and root view, used for error handling and
 * snackbars, plus shared JSON, HTTP-error and string helpers.
 */
package com.landaren.jike.presenter;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.landaren.jike.util.GsonUtil;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.LocationUtil;
import com.landaren.jike.util.StringUtil;
import com.landaren.jike.util.VolleyUtil;

public class BasePresenter {

    protected Context mContext;
    protected GsonUtil mGsonUtil;
    protected Gson mGson;
    protected View mDecorView;
    protected HttpErrorUtil mHttpErrorUtil;
    protected StringUtil mStringUtil;
    protected VolleyUtil mVolleyUtil;

    public BasePresenter(Context context, View decorView) {
        this.mContext = context;
        this.mGsonUtil = GsonUtil.getInstance();
        this.mGson = new Gson();
        this.mDecorView = decorView;
        this.mHttpErrorUtil = new HttpErrorUtil();
        this.mStringUtil = StringUtil.getInstance();
        // Side effect on a shared singleton: constructing any presenter sets this flag, whatever
        // screen it serves.
        LocationUtil.getInstance().setHasGeo(true);
    }
}
