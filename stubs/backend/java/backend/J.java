// Stand-in for the app's backend: JSON helpers shared by its handlers.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

final class J {
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();

    private J() {
    }

    /** Object from key/value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JsonObject put(JsonObject o, String k, Object v) {
        if (v == null) o.remove(k);
        else o.add(k, v instanceof JsonElement ? (JsonElement) v : G.toJsonTree(v));
        return o;
    }

    static JsonArray a(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object v : items) a.add(v instanceof JsonElement ? (JsonElement) v : G.toJsonTree(v));
        return a;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String s(JsonObject o, String k, String def) {
        String s = s(o, k);
        return s == null ? def : s;
    }

    static long l(JsonObject o, String k) {
        return num(s(o, k), 0);
    }

    static int i(JsonObject o, String k) {
        return (int) l(o, k);
    }

    static double d(JsonObject o, String k) {
        String s = s(o, k);
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long num(String s, long def) {
        try {
            return s == null || s.isEmpty() ? def : Math.round(Double.parseDouble(s));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonObject()) l.add(e.getAsJsonObject());
        return l;
    }

    static List<String> strs(JsonArray a) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonPrimitive()) l.add(e.getAsString());
        return l;
    }

    /** Deep copy without the stand-in's own bookkeeping keys (those starting with '$'). */
    static JsonObject pub(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().startsWith("$")) continue;
            JsonElement v = e.getValue();
            c.add(e.getKey(), v.isJsonObject() ? pub(v.getAsJsonObject()) : v.deepCopy());
        }
        return c;
    }

    /** Copy of the named keys only. */
    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject c = new JsonObject();
        for (String k : keys) if (o.has(k) && !o.get(k).isJsonNull()) c.add(k, o.get(k).deepCopy());
        return c;
    }

    /** One page of a list by the skip and limit query parameters (all of it without limit). */
    static <T> List<T> page(List<T> l, Req r) {
        int skip = (int) Math.max(0, num(r.q("skip"), 0)), limit = (int) Math.max(0, num(r.q("limit"), Integer.MAX_VALUE));
        return skip >= l.size() ? new ArrayList<T>() : new ArrayList<>(l.subList(skip, Math.min(l.size(), skip + limit)));
    }

    static JsonObject list(Collection<?> items) {
        return o("list", a(items), "updatedAt", System.currentTimeMillis());
    }
}
