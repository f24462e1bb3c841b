/*
 * Keeps one shared Gson to turn org.json objects into typed values. The TypeToken keeps generic
 * arguments such as BaseModel<Task> that a plain Class would lose.
 */
package com.landaren.jike.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class GsonUtil {
    private static GsonUtil mGsonUtil;
    private final Gson mGson = new Gson();

    private GsonUtil() {
    }

    public static GsonUtil getInstance() {
        if (mGsonUtil == null) {
            mGsonUtil = new GsonUtil();
        }
        return mGsonUtil;
    }

    /** Parses the JSON object into the type of the token, e.g. BaseModel<Task>. */
    public <T> T parseJsonValue(JSONObject object, TypeToken<T> typeToken) {
        return mGson.fromJson(object.toString(), typeToken.getType());
    }
}
