/*
 * Stand-in for LitePal's FluentQuery (see LitePal): a WHERE clause with its values, then an order,
 * a find or a sum.
 */
package org.litepal;

import android.database.Cursor;

import java.util.Arrays;
import java.util.List;

public class FluentQuery {

    private final String where;
    private final String[] args;
    private String orderBy;

    FluentQuery(String[] conditions) {
        where = conditions[0];
        args = Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        try (Cursor cursor = Tables.of(modelClass).query(Tables.name(modelClass), null, where, args, null, null, orderBy)) {
            return Tables.read(cursor, modelClass);
        }
    }

    /** SQL's SUM of the column over the matching rows, in columnType (String, Integer, Long or Double); null when no row matches. */
    @SuppressWarnings("unchecked")
    public <T> T sum(Class<?> modelClass, String column, Class<T> columnType) {
        String sql = "SELECT SUM(" + column + ") FROM " + Tables.name(modelClass) + " WHERE " + where;
        try (Cursor cursor = Tables.of(modelClass).rawQuery(sql, args)) {
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                return null;
            }
            if (columnType == Integer.class || columnType == int.class) {
                return (T) Integer.valueOf(cursor.getInt(0));
            }
            if (columnType == Long.class || columnType == long.class) {
                return (T) Long.valueOf(cursor.getLong(0));
            }
            if (columnType == Double.class || columnType == double.class) {
                return (T) Double.valueOf(cursor.getDouble(0));
            }
            return (T) cursor.getString(0);
        }
    }
}
