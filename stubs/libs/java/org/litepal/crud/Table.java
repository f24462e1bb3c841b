// Part of the LitePal stand-in: maps a model class to its table (columns from its fields) and converts rows.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Maps a model class to one SQLite table and converts between objects and rows. Columns come from
 * the non-static, non-transient fields of supported types, searched up to DataSupport, with the
 * first id or _id field held apart. Tables are cached per class and created on first use, with
 * columns the stored table lacks added afterwards. Row ids are written back into baseObjId and
 * into that id field.
 */
final class Table {
    private static final Map<Class<?>, Table> CACHE = new HashMap<>();

    final Class<?> type;
    final String name;
    final String quoted;
    private Field idField;
    private final List<Field> fields = new ArrayList<>();
    private final Map<String, Field> byColumn = new HashMap<>();

    static Table of(Class<?> c) {
        synchronized (Table.class) {
            Table t = CACHE.get(c);
            if (t == null) CACHE.put(c, t = new Table(c));
            // In this stub a table is created or extended the first time its class is used,
            // whereas LitePal builds its tables from the classes listed in litepal.xml when the
            // database is opened.
            if (LitePal.firstUse(c.getName())) t.create(LitePal.getDatabase());
            return t;
        }
    }

    private Table(Class<?> c) {
        type = c;
        name = c.getSimpleName();
        quoted = q(name);
        for (Class<?> k = c; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                Column col = f.getAnnotation(Column.class);
                String key = f.getName().toLowerCase(Locale.ROOT);
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || (col != null && col.ignore())
                        || sqlType(f.getType()) == null || byColumn.containsKey(key)) continue;
                f.setAccessible(true);
                if (key.equals("id") || key.equals("_id")) {
                    if (idField == null && "INTEGER".equals(sqlType(f.getType())) && f.getType() != boolean.class && f.getType() != Boolean.class && f.getType() != Date.class) idField = f;
                    continue;
                }
                fields.add(f);
                byColumn.put(key, f);
            }
        }
    }

    private void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quoted).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields) {
            Column col = f.getAnnotation(Column.class);
            sql.append(", ").append(q(f.getName())).append(' ').append(sqlType(f.getType()));
            if (col != null && col.unique()) sql.append(" UNIQUE");
            if (col != null && !col.nullable()) sql.append(" NOT NULL");
        }
        db.execSQL(sql.append(')').toString());
        Set<String> have = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + quoted + ")", null);
        try {
            while (c.moveToNext()) have.add(c.getString(c.getColumnIndex("name")).toLowerCase(Locale.ROOT));
        } finally {
            c.close();
        }
        for (Field f : fields) {
            if (have.contains(f.getName().toLowerCase(Locale.ROOT))) continue;
            db.execSQL("ALTER TABLE " + quoted + " ADD COLUMN " + q(f.getName()) + " " + sqlType(f.getType()));
            Column col = f.getAnnotation(Column.class);
            if (col != null && col.unique()) {
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + q(name + "_" + f.getName()) + " ON " + quoted + " (" + q(f.getName()) + ")");
            }
        }
    }

    /** The object's column values; with changedOnly, only those differing from a new instance's defaults. */
    ContentValues values(Object o, boolean changedOnly) {
        Object blank = changedOnly ? newInstance() : null;
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields) {
                Object v = f.get(o);
                if (changedOnly && Objects.equals(v, f.get(blank))) continue;
                String key = q(f.getName());
                if (v == null) cv.putNull(key);
                else if (v instanceof Boolean) cv.put(key, (Boolean) v ? 1 : 0);
                else if (v instanceof Date) cv.put(key, ((Date) v).getTime());
                else if (v instanceof Double || v instanceof Float) cv.put(key, ((Number) v).doubleValue());
                else if (v instanceof Number) cv.put(key, ((Number) v).longValue());
                else cv.put(key, v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return cv;
    }

    int update(ContentValues cv, String where, String[] args) {
        return cv.size() == 0 ? 0 : LitePal.getDatabase().update(quoted, cv, where, args);
    }

    <T> T read(Cursor c, Class<T> cls) {
        T o = cls.cast(newInstance());
        try {
            for (int i = 0; i < c.getColumnCount(); i++) {
                String col = c.getColumnName(i).toLowerCase(Locale.ROOT);
                if (col.equals("id")) {
                    assignId(o, c.getLong(i));
                } else {
                    Field f = byColumn.get(col);
                    if (f != null && !c.isNull(i)) f.set(o, get(c, i, f.getType()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    void assignId(Object o, long id) {
        if (o instanceof DataSupport) ((DataSupport) o).baseObjId = id;
        if (idField == null) return;
        try {
            Class<?> t = idField.getType();
            if (t == int.class || t == Integer.class) idField.set(o, (int) id);
            else if (t == short.class || t == Short.class) idField.set(o, (short) id);
            else if (t == byte.class || t == Byte.class) idField.set(o, (byte) id);
            else idField.set(o, id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object newInstance() {
        try {
            Constructor<?> k = type.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        }
    }

    static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) return "TEXT";
        if (t == double.class || t == float.class || t == Double.class || t == Float.class) return "REAL";
        if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class || t == Integer.class
                || t == Long.class || t == Short.class || t == Byte.class || t == Boolean.class || t == Date.class) return "INTEGER";
        return null;
    }

    static Object get(Cursor c, int i, Class<?> t) {
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == Date.class) return new Date(c.getLong(i));
        String s = c.getString(i);
        if (t == char.class || t == Character.class) return s.isEmpty() ? '\0' : s.charAt(0);
        return s;
    }

    static Object zero(Class<?> t) {
        if (t == int.class) return 0;
        if (t == long.class) return 0L;
        if (t == double.class) return 0d;
        if (t == float.class) return 0f;
        if (t == short.class) return (short) 0;
        if (t == byte.class) return (byte) 0;
        if (t == boolean.class) return false;
        return null;
    }

    static String[] idArg(long id) {
        return new String[]{String.valueOf(id)};
    }

    private static String q(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }
}
