// Stand-in for LitePal's DataSupport: a small ORM on android.database.sqlite, one table per model class (named after it).
package org.litepal.crud;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.exceptions.DataSupportException;

import java.util.Collection;
import java.util.List;

public class DataSupport {
    long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    public synchronized boolean save() {
        try {
            saveThrows();
            return true;
        } catch (DataSupportException e) {
            return false;
        }
    }

    /** Inserts the row (or rewrites it when this object was saved or found before); the new id is assigned back. */
    public synchronized void saveThrows() {
        Table t = Table.of(getClass());
        try {
            SQLiteDatabase db = LitePal.getDatabase();
            if (baseObjId > 0 && db.update(t.quoted, t.values(this, false), "id = ?", Table.idArg(baseObjId)) > 0) return;
            t.assignId(this, db.insertOrThrow(t.quoted, null, t.values(this, false)));
        } catch (SQLException e) {
            throw new DataSupportException(e.getMessage(), e);
        }
    }

    /** Writes the fields that differ from a new instance's defaults into the row with this id. */
    public synchronized int update(long id) {
        Table t = Table.of(getClass());
        try {
            return t.update(t.values(this, true), "id = ?", Table.idArg(id));
        } catch (SQLException e) {
            throw new DataSupportException(e.getMessage(), e);
        }
    }

    public synchronized int delete() {
        if (!isSaved()) return 0;
        int n = LitePal.getDatabase().delete(Table.of(getClass()).quoted, "id = ?", Table.idArg(baseObjId));
        baseObjId = 0;
        return n;
    }

    public static ClusterQuery select(String... columns) {
        return new ClusterQuery().select(columns);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    public static ClusterQuery limit(int value) {
        return new ClusterQuery().limit(value);
    }

    public static ClusterQuery offset(int value) {
        return new ClusterQuery().offset(value);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new ClusterQuery().find(modelClass);
    }

    /** conditions: a where clause with ? placeholders followed by its values, e.g. ("uid = ?", uid); none deletes all rows. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        Table t = Table.of(modelClass);
        return LitePal.getDatabase().delete(t.quoted, ClusterQuery.clause(conditions), ClusterQuery.args(conditions));
    }

    public static <T extends DataSupport> void saveAll(Collection<T> collection) {
        SQLiteDatabase db = LitePal.getDatabase();
        db.beginTransaction();
        try {
            for (T item : collection) item.saveThrows();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
