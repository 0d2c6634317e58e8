// Stand-in for LiteOrm, written from this app's LiteOrmDBUtil: one table per bean class, its @Column fields
// as columns, over android.database.sqlite; values always go in as parameters.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LiteOrm {
    private final SQLiteDatabase db;

    private LiteOrm(SQLiteDatabase db) {
        this.db = db;
    }

    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return new LiteOrm(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public void insert(Object bean) {
        // The @PrimaryKey AssignType is ignored, and no generated key is written back into the
        // bean, unlike LiteOrm, which sets an auto-incremented id on the bean after inserting it.
        db.insert(table(bean.getClass()), null, values(bean));
    }

    public void insert(Collection<?> beans) {
        for (Object bean : beans) {
            insert(bean);
        }
    }

    /** Updates the row with the bean's primary key. */
    public void update(Object bean) {
        for (Field key : columns(bean.getClass())) {
            if (key.isAnnotationPresent(PrimaryKey.class)) {
                db.update(table(bean.getClass()), values(bean), name(key) + " = ?", new String[]{String.valueOf(get(key, bean))});
            }
        }
    }

    public <T> List<T> query(Class<T> cls) {
        return read(cls, db.rawQuery("SELECT * FROM " + table(cls), null));
    }

    /** Rows whose column holds one of the values. */
    public <T> List<T> query(Class<T> cls, String column, String[] values) {
        String marks = String.join(",", Collections.nCopies(values.length, "?"));
        return read(cls, db.rawQuery("SELECT * FROM " + table(cls) + " WHERE " + column + " IN (" + marks + ")", values));
    }

    public void deleteAll(Class<?> cls) {
        db.delete(table(cls), null, null);
    }

    private String table(Class<?> cls) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(cls.getSimpleName()).append(" (");
        for (Field f : columns(cls)) {
            Class<?> t = f.getType();
            sql.append(name(f)).append(t == String.class ? " TEXT"
                    : t == double.class || t == Double.class || t == float.class || t == Float.class ? " REAL" : " INTEGER")
                    .append(f.isAnnotationPresent(PrimaryKey.class) ? " PRIMARY KEY" : "")
                    .append(", ");
        }
        sql.setLength(sql.length() - 2);
        db.execSQL(sql.append(")").toString());
        return cls.getSimpleName();
    }

    private static List<Field> columns(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Field f : cls.getDeclaredFields()) {
            // Only @Column fields are stored here, whereas LiteOrm also maps fields that have no
            // @Column unless they are marked to be ignored.
            if (f.isAnnotationPresent(Column.class)) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static String name(Field f) {
        return f.getAnnotation(Column.class).value();
    }

    private static ContentValues values(Object bean) {
        ContentValues values = new ContentValues();
        for (Field f : columns(bean.getClass())) {
            Object v = get(f, bean);
            if (v instanceof Boolean) {
                v = (Boolean) v ? 1 : 0;
            }
            if (v == null) {
                values.putNull(name(f));
            } else if (v instanceof Integer) {
                values.put(name(f), (Integer) v);
            } else if (v instanceof Long) {
                values.put(name(f), (Long) v);
            } else if (v instanceof Number) {
                values.put(name(f), ((Number) v).doubleValue());
            } else {
                values.put(name(f), v.toString());
            }
        }
        return values;
    }

    private static Object get(Field f, Object bean) {
        try {
            return f.get(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> List<T> read(Class<T> cls, Cursor c) {
        List<T> list = new ArrayList<>();
        try {
            Constructor<T> make = cls.getDeclaredConstructor();
            make.setAccessible(true);
            while (c.moveToNext()) {
                T bean = make.newInstance();
                for (Field f : columns(cls)) {
                    int i = c.getColumnIndex(name(f));
                    if (i < 0 || c.isNull(i)) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    f.set(bean, t == int.class || t == Integer.class ? (Object) c.getInt(i)
                            : t == long.class || t == Long.class ? (Object) c.getLong(i)
                            : t == double.class || t == Double.class ? (Object) c.getDouble(i)
                            : t == float.class || t == Float.class ? (Object) c.getFloat(i)
                            : t == boolean.class || t == Boolean.class ? (Object) (c.getInt(i) != 0) : c.getString(i));
                }
                list.add(bean);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return list;
    }
}
