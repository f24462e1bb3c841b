// Stand-in for the LeanCloud SDK class com.avos.avoscloud.im.v2.AVIMTypedMessage: content is the JSON of `_lctype` and the @AVIMMessageField fields.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVGeoPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AVIMTypedMessage extends AVIMMessage {
    @AVIMMessageField(name = "_lcattrs")
    private Map<String, Object> attrs;

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }

    @Override
    public String getContent() {
        JSONObject json = new JSONObject();
        try {
            json.put("_lctype", getClass().getAnnotation(AVIMMessageType.class).type());
            for (Field f : fields()) {
                Object value = f.get(this);
                if (value != null) json.put(f.getAnnotation(AVIMMessageField.class).name(), toJson(value));
            }
        } catch (JSONException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    @Override
    public void setContent(String content) {
        try {
            JSONObject json = new JSONObject(content);
            for (Field f : fields()) {
                String name = f.getAnnotation(AVIMMessageField.class).name();
                if (json.has(name) && !json.isNull(name)) f.set(this, fromJson(json.get(name), f.getType()));
            }
        } catch (JSONException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Uploads the files the message carries before it is sent. */
    void saveFiles() throws AVException {
        try {
            for (Field f : fields()) {
                if (f.get(this) instanceof AVFile) ((AVFile) f.get(this)).save();
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Annotated fields from this class down to the concrete class; a subclass field of the same name comes last and wins. */
    private List<Field> fields() {
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = getClass(); c != AVIMMessage.class; c = c.getSuperclass()) chain.add(0, c);
        List<Field> fields = new ArrayList<>();
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(AVIMMessageField.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static Object toJson(Object value) throws JSONException {
        if (value == null) return JSONObject.NULL;
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) json.put(String.valueOf(e.getKey()), toJson(e.getValue()));
            return json;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object o : (Collection<?>) value) array.put(toJson(o));
            return array;
        }
        if (value instanceof AVGeoPoint) {
            AVGeoPoint p = (AVGeoPoint) value;
            return new JSONObject().put("latitude", p.getLatitude()).put("longitude", p.getLongitude());
        }
        // A file is written with only its url and metaData, while the LeanCloud message format
        // also carries the file's objId.
        if (value instanceof AVFile) {
            AVFile f = (AVFile) value;
            return new JSONObject().put("url", f.getUrl() == null ? JSONObject.NULL : f.getUrl()).put("metaData", toJson(f.getMetaData()));
        }
        return value;
    }

    private static Object fromJson(Object json, Class<?> type) throws JSONException {
        if (type == AVGeoPoint.class) {
            JSONObject o = (JSONObject) json;
            return new AVGeoPoint(o.getDouble("latitude"), o.getDouble("longitude"));
        }
        if (type == AVFile.class) {
            JSONObject o = (JSONObject) json;
            @SuppressWarnings("unchecked")
            Map<String, Object> meta = (Map<String, Object>) plain(o.optJSONObject("metaData"));
            return new AVFile(meta == null ? null : (String) meta.get("name"), o.isNull("url") ? null : o.getString("url"), meta);
        }
        if (type == String.class) return json.toString();
        if (type == boolean.class || type == Boolean.class) return json instanceof Boolean ? json : Boolean.valueOf(json.toString());
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
            Number n = json instanceof Number ? (Number) json : Double.valueOf(json.toString());
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == float.class || type == Float.class) return n.floatValue();
            return n.doubleValue();
        }
        return plain(json);
    }

    /** JSON to plain HashMap / ArrayList / values. */
    private static Object plain(Object json) throws JSONException {
        if (json == null || json == JSONObject.NULL) return null;
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String k = keys.next();
                map.put(k, plain(o.get(k)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) list.add(plain(a.get(i)));
            return list;
        }
        return json;
    }
}
