package com.elrevex.enterprisehouse100.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elrevex.enterprisehouse100.car.bean.CarHisAddress;

import net.sqlcipher.database.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores beans in the tables EnterpriseDbHelper makes (see TableSqlBuilder): a row per bean, its
 * public fields as columns, "id" the row key. Conditions come as SQL with "?" and the values
 * apart.
 */
public class DatabaseHelper {
    private static DatabaseHelper instance;
    private final EnterpriseDbHelper dbHelper;
    private final String password;

    private DatabaseHelper(Context context) {
        dbHelper = new EnterpriseDbHelper(context);
        password = context.getPackageName();
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return dbHelper.getWritableDatabase(password);
    }

    /**
     * Adds the bean as a new row and gives its "id" field (when it has one) the new row's key.
     *
     * @return the new row's key, -1 on failure
     */
    public long insert(Object bean) {
        long rowId = db().insert(TableSqlBuilder.tableName(bean.getClass()), null, toValues(bean));
        try {
            Field id = bean.getClass().getField("id");
            if (rowId != -1 && id.getType() == int.class) {
                id.setInt(bean, (int) rowId);
            } else if (rowId != -1 && id.getType() == long.class) {
                id.setLong(bean, rowId);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // no id field to fill
        }
        return rowId;
    }

    public long saveCarHisAddress(CarHisAddress address) {
        return insert(address);
    }

    public <T> List<T> query(Class<T> beanClass, String where, String[] args) {
        return queryOrdered(beanClass, where, args, null, false, 0, 0);
    }

    public <T> List<T> queryWhere(Class<T> beanClass, String where, String[] args) {
        return query(beanClass, where, args);
    }

    /**
     * @param orderColumn a column to sort by, or null
     * @param desc        newest/largest first
     * @param limit       at most this many rows (all when 0 or less), after skipping offset rows
     */
    public <T> List<T> queryOrdered(Class<T> beanClass, String where, String[] args, String orderColumn,
                                    boolean desc, int limit, int offset) {
        String orderBy = orderColumn == null ? null : orderColumn + (desc ? " DESC" : " ASC");
        String limitText = limit > 0 ? offset + "," + limit : null;
        List<T> beans = new ArrayList<>();
        Cursor cursor = db().query(TableSqlBuilder.tableName(beanClass), null, where, args, null, null, orderBy, limitText);
        try {
            while (cursor.moveToNext()) {
                beans.add(fromCursor(beanClass, cursor));
            }
        } finally {
            cursor.close();
        }
        return beans;
    }

    public <T> List<T> queryPage(Class<T> beanClass, String where, String[] args, String orderColumn,
                                 boolean desc, int limit, int offset) {
        return queryOrdered(beanClass, where, args, orderColumn, desc, limit, offset);
    }

    /**
     * Writes the bean's fields into the rows that match (their keys stay).
     */
    public int update(Class<?> beanClass, Object bean, String where, String[] args) {
        return db().update(TableSqlBuilder.tableName(beanClass), toValues(bean), where, args);
    }

    public int update(Class<?> beanClass, Object bean, int id) {
        return update(beanClass, bean, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes the row with this key; an id of 0 or less removes every row of the table.
     */
    public int delete(Class<?> beanClass, int id) {
        String table = TableSqlBuilder.tableName(beanClass);
        return id > 0 ? db().delete(table, "id=?", new String[]{String.valueOf(id)}) : db().delete(table, null, null);
    }

    private static ContentValues toValues(Object bean) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : TableSqlBuilder.columnFields(bean.getClass())) {
                Object value = field.get(bean);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static <T> T fromCursor(Class<T> beanClass, Cursor cursor) {
        try {
            T bean = beanClass.getDeclaredConstructor().newInstance();
            List<Field> fields = TableSqlBuilder.columnFields(beanClass);
            try {
                fields.add(beanClass.getField("id"));
            } catch (NoSuchFieldException e) {
                // a bean without an id field does not get the key
            }
            for (Field field : fields) {
                int index = cursor.getColumnIndex(field.getName());
                if (index >= 0 && !cursor.isNull(index)) {
                    field.set(bean, readColumn(cursor, index, field.getType()));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object readColumn(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getString(index);
    }
}
