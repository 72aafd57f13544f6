/*
 * Stand-in for LitePal (org.litepal), which no registry here serves: the calls that this app makes,
 * done on Android's own SQLiteDatabase (see Tables).
 */
package org.litepal;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

public class LitePal {

    /** Opens the app's database; the tables are made as the models are first used. */
    public static void initialize(Context context) {
        Tables.open(context);
    }

    /** The row with the highest id, or null when the table is empty. */
    public static <T> T findLast(Class<T> modelClass) {
        try (Cursor cursor = Tables.of(modelClass).query(Tables.name(modelClass), null, null, null, null, null, "id desc", "1")) {
            List<T> list = Tables.read(cursor, modelClass);
            return list.isEmpty() ? null : list.get(0);
        }
    }

    /** The row of this id, or null. */
    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = where("id = ?", String.valueOf(id)).find(modelClass);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Deletes the row of this id and returns the number of rows deleted. */
    public static int delete(Class<?> modelClass, long id) {
        return Tables.of(modelClass).delete(Tables.name(modelClass), "id = ?", new String[]{String.valueOf(id)});
    }

    /** conditions[0] is the WHERE clause, the rest are the values of its '?'. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }
}
