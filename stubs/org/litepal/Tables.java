/*
 * Part of the LitePal stand-in (see LitePal): one SQLite table per model class, named after the class,
 * with an "id" primary key and a column for each String or long field of the model.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class Tables {

    private static SQLiteDatabase database;
    private static final Set<Class<?>> created = new HashSet<>();

    private Tables() {
    }

    static void open(Context context) {
        // The file name is fixed in this stub; LitePal takes its database name from litepal.xml.
        database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        created.clear();
    }

    /** The database, with the model's table made on first use. */
    public static SQLiteDatabase of(Class<?> modelClass) {
        // This stub makes each table on its class's first use; LitePal itself creates the tables
        // listed in litepal.xml when the database is opened.
        if (created.add(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name(modelClass) + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(modelClass)) {
                sql.append(", ").append(field.getName()).append(field.getType() == String.class ? " TEXT" : " INTEGER");
            }
            database.execSQL(sql.append(")").toString());
        }
        return database;
    }

    public static String name(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    public static long getId(Object model) {
        try {
            return idField(model.getClass()).getLong(model);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setId(Object model, long id) {
        try {
            idField(model.getClass()).setLong(model, id);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The model's columns, the id aside. */
    public static ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(model.getClass())) {
                Object value = field.get(model);
                if (value instanceof Long) {
                    values.put(field.getName(), (Long) value);
                } else {
                    values.put(field.getName(), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Every row of the cursor as a model. */
    public static <T> List<T> read(Cursor cursor, Class<T> modelClass) {
        List<T> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                setId(model, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                for (Field field : fields(modelClass)) {
                    int column = cursor.getColumnIndexOrThrow(field.getName());
                    if (field.getType() == String.class) {
                        field.set(model, cursor.getString(column));
                    } else {
                        field.setLong(model, cursor.getLong(column));
                    }
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private static Field idField(Class<?> modelClass) throws NoSuchFieldException {
        Field field = modelClass.getDeclaredField("id");
        field.setAccessible(true);
        return field;
    }

    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            Class<?> type = field.getType();
            // Only String and long fields become columns in this stub, so fields of other types
            // are neither stored nor read; LitePal also maps types such as int, boolean, double
            // and Date.
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.getName().equals("id")
                    && (type == String.class || type == long.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
