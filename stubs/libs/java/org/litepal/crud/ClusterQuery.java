// Stand-in for LitePal's ClusterQuery: the select/where/order/limit/offset query chain of the stand-in ORM.
package org.litepal.crud;

import android.database.Cursor;
import android.text.TextUtils;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClusterQuery {
    private String[] columns;
    private String[] conditions;
    private String orderBy;
    private Integer limit;
    private Integer offset;

    ClusterQuery() {
    }

    public ClusterQuery select(String... columns) {
        this.columns = columns;
        return this;
    }

    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        limit = value;
        return this;
    }

    public ClusterQuery offset(int value) {
        offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        Table t = Table.of(modelClass);
        List<String> args = new ArrayList<>();
        String cols = columns != null && columns.length > 0 ? "id, " + TextUtils.join(", ", columns) : "*";
        StringBuilder sql = new StringBuilder("SELECT ").append(cols).append(" FROM ").append(t.quoted).append(where(args));
        if (orderBy != null) sql.append(" ORDER BY ").append(orderBy);
        if (limit != null || offset != null) {
            sql.append(" LIMIT ? OFFSET ?");
            args.add(String.valueOf(limit != null ? limit : -1));
            args.add(String.valueOf(offset != null ? offset : 0));
        }
        List<T> out = new ArrayList<>();
        Cursor c = LitePal.getDatabase().rawQuery(sql.toString(), args.toArray(new String[0]));
        try {
            while (c.moveToNext()) out.add(t.read(c, modelClass));
        } finally {
            c.close();
        }
        return out;
    }

    public int count(Class<?> modelClass) {
        Integer n = aggregate(modelClass, "COUNT(*)", int.class);
        return n;
    }

    public <T> T max(Class<?> modelClass, String columnName, Class<T> columnType) {
        return aggregate(modelClass, "MAX(" + columnName + ")", columnType);
    }

    @SuppressWarnings("unchecked")
    private <T> T aggregate(Class<?> modelClass, String expr, Class<T> type) {
        Table t = Table.of(modelClass);
        List<String> args = new ArrayList<>();
        Cursor c = LitePal.getDatabase().rawQuery("SELECT " + expr + " FROM " + t.quoted + where(args), args.toArray(new String[0]));
        try {
            return (T) (c.moveToFirst() && !c.isNull(0) ? Table.get(c, 0, type) : Table.zero(type));
        } finally {
            c.close();
        }
    }

    private String where(List<String> args) {
        String clause = clause(conditions);
        if (clause == null) return "";
        args.addAll(Arrays.asList(args(conditions)));
        return " WHERE " + clause;
    }

    static String clause(String[] conditions) {
        return conditions != null && conditions.length > 0 ? conditions[0] : null;
    }

    static String[] args(String[] conditions) {
        return conditions != null && conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : new String[0];
    }
}
