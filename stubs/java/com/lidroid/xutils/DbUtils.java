/*
 * Stand-in for xUtils 2's DbUtils (com.lidroid.xutils, not served by any registry): a small ORM over
 * android.database.sqlite with the members this app calls. One database file per name; an entity class is a
 * table named by its simple name, its instance fields of plain types (String, numbers, boolean) are the
 * columns, and the field marked @Id is the primary key. A table is made when first used.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context) {
        return create(context, "xUtils.db");
    }

    public static synchronized DbUtils create(Context context, String dbName) {
        DbUtils utils = INSTANCES.get(dbName);
        if (utils == null) {
            utils = new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            INSTANCES.put(dbName, utils);
        }
        return utils;
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /**
     * Uses only the Selector's entity type and returns the rows in insertion order. If the table
     * is missing it is created and an empty list comes back. xUtils instead applies the Selector's
     * where clause, order and limit, and returns null when the table does not exist.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> type = (Class<T>) selector.getEntityType();
        try {
            return read(type, db.query(table(type), null, null, null, null, null, "rowid"));
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        try {
            String table = table(entityType);
            List<T> list = read(entityType, db.query(table, null, "\"" + idField(entityType).getName() + "\"=?",
                    new String[]{String.valueOf(idValue)}, null, null, null));
            return list.isEmpty() ? null : list.get(0);
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Inserts the entity, or replaces the row that has the same id. */
    public void saveOrUpdate(Object entity) throws DbException {
        try {
            ContentValues values = new ContentValues();
            for (Field field : columns(entity.getClass())) {
                String name = field.getName();
                Object value = field.get(entity);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
            if (db.insertWithOnConflict(table(entity.getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                throw new DbException("saveOrUpdate failed: " + entity);
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Deletes every row of the entity's table. */
    public void deleteAll(Class<?> entityType) throws DbException {
        try {
            db.delete(table(entityType), null, null);
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private String table(Class<?> type) throws DbException {
        String key = idField(type).getName();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(type.getSimpleName()).append("\" (");
        List<Field> fields = columns(type);
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            sql.append(i == 0 ? "" : ", ").append('"').append(field.getName()).append("\" ").append(sqlType(field.getType()));
            if (field.getName().equals(key)) {
                sql.append(" PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(')').toString());
        return type.getSimpleName();
    }

    private static Field idField(Class<?> type) throws DbException {
        for (Field field : columns(type)) {
            if (field.isAnnotationPresent(Id.class)) {
                return field;
            }
        }
        throw new DbException("no @Id field in " + type.getName());
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Only String, int, long, short, boolean, float and double (and their boxed types) become
     * columns. Fields of other types, such as Date, byte[] or char, are silently skipped, whereas
     * xUtils stores them.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static <T> List<T> read(Class<T> type, Cursor cursor) throws Exception {
        List<T> result = new ArrayList<T>();
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = columns(type);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : fields) {
                    int i = cursor.getColumnIndex(field.getName());
                    if (i < 0 || cursor.isNull(i)) {
                        continue;
                    }
                    Class<?> t = field.getType();
                    Object value;
                    if (t == String.class) {
                        value = cursor.getString(i);
                    } else if (t == int.class || t == Integer.class) {
                        value = cursor.getInt(i);
                    } else if (t == long.class || t == Long.class) {
                        value = cursor.getLong(i);
                    } else if (t == short.class || t == Short.class) {
                        value = cursor.getShort(i);
                    } else if (t == boolean.class || t == Boolean.class) {
                        value = cursor.getInt(i) != 0;
                    } else if (t == float.class || t == Float.class) {
                        value = cursor.getFloat(i);
                    } else {
                        value = cursor.getDouble(i);
                    }
                    field.set(entity, value);
                }
                result.add(entity);
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
