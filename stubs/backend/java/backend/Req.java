// Stand-in for the app's backend: one parsed request (query, path, JSON or form body, session).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

final class Req {
    final String method, path;
    final Map<String, String> q, p = new HashMap<>(), form;
    final JsonObject body;
    JsonObject ses;

    Req(String method, String path, String query, String contentType, String text) {
        this.method = method;
        this.path = path;
        this.q = decode(query);
        boolean json = text != null && text.trim().startsWith("{");
        this.form = !json && contentType != null && contentType.contains("form-urlencoded") ? decode(text) : new HashMap<String, String>();
        JsonObject b = new JsonObject();
        if (json) {
            try {
                JsonElement e = J.G.fromJson(text, JsonElement.class);
                if (e != null && e.isJsonObject()) b = e.getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(400, "请求格式错误");
            }
        }
        this.body = b;
    }

    static Map<String, String> decode(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                throw new ApiError(400, "请求格式错误");
            }
        }
        return m;
    }

    String q(String k) {
        return q.get(k);
    }

    /** A value from the JSON body, else the form, else the query. */
    String s(String k) {
        String v = J.s(body, k);
        if (v == null) v = form.get(k);
        return v != null ? v : q.get(k);
    }

    String need(String k) {
        String v = s(k);
        if (v == null || v.trim().isEmpty()) throw new ApiError(400, "缺少参数 " + k);
        return v.trim();
    }

    long n(String k, long def) {
        return J.num(s(k), def);
    }

    /** The signed-in user's uid; guests and unknown callers get code 401. */
    String uid() {
        String uid = ses == null ? null : J.s(ses, "uid");
        if (uid == null) throw new ApiError(401, "请先登录");
        return uid;
    }

    /** The owner id of data a guest may keep too (uid, else gid). */
    String owner() {
        String id = ses == null ? null : J.s(ses, "uid");
        if (id == null && ses != null) id = J.s(ses, "gid");
        if (id == null) throw new ApiError(401, "请先登录");
        return id;
    }

    /** The signed-in uid or null. */
    String viewer() {
        return ses == null ? null : J.s(ses, "uid");
    }
}

/** A business error: sent with HTTP 200 as {code, msg[, data]}. */
final class ApiError extends RuntimeException {
    final int code;
    final Object data;

    ApiError(int code, String msg) {
        this(code, msg, null);
    }

    ApiError(int code, String msg, Object data) {
        super(msg);
        this.code = code;
        this.data = data;
    }
}
