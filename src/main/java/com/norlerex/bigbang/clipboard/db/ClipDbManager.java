package com.norlerex.bigbang.clipboard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.shang.commonjar.contentProvider.ContextHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The clip.db object store: one table per bean class (ClipBean, ThemeStyle), one column per plain
 * field (String, numbers, boolean). The key is the field "_id" or else "id"; a bean whose key is 0
 * is inserted and gets its new row id written back, any other is updated.
 */
public class ClipDbManager {

    private static ClipDbManager instance;

    private final SQLiteOpenHelper helper;
    private final Context context;
    private final String dbName;
    private final Set<Class<?>> tables = new HashSet<>();
    private final Map<Class<?>, List<Field>> fieldCache = new HashMap<>();

    private ClipDbManager(Context context, String dbName) {
        this.context = context.getApplicationContext();
        this.dbName = dbName;
        this.helper = new SQLiteOpenHelper(this.context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void init(Context context, String dbName) {
        if (instance == null || !instance.dbName.equals(dbName) || instance.context != context.getApplicationContext()) {
            instance = new ClipDbManager(context, dbName);
        }
    }

    /** Opened from ContextHolder.context when no init has run yet. */
    public static synchronized ClipDbManager getInstance() {
        if (instance == null && ContextHolder.context != null) {
            init(ContextHolder.context, "clip.db");
        }
        if (instance == null) {
            throw new IllegalStateException("ClipDbManager.init has not run");
        }
        return instance;
    }

    private List<Field> fields(Class<?> cls) {
        List<Field> list = fieldCache.get(cls);
        if (list == null) {
            list = new ArrayList<>();
            for (Field field : cls.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || columnType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                list.add(field);
            }
            fieldCache.put(cls, list);
        }
        return list;
    }

    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == long.class || type == short.class || type == boolean.class
                || type == Integer.class || type == Long.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    private Field key(Class<?> cls) {
        Field id = null;
        for (Field field : fields(cls)) {
            if (field.getName().equals("_id")) {
                return field;
            }
            if (field.getName().equals("id")) {
                id = field;
            }
        }
        return id;
    }

    private static String table(Class<?> cls) {
        return cls.getSimpleName();
    }

    private SQLiteDatabase db(Class<?> cls) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!tables.contains(cls)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(cls)).append(" (");
            Field key = key(cls);
            boolean first = true;
            for (Field field : fields(cls)) {
                sql.append(first ? "" : ", ").append(field.getName()).append(' ').append(columnType(field.getType()));
                if (field == key) {
                    sql.append(" PRIMARY KEY AUTOINCREMENT");
                }
                first = false;
            }
            db.execSQL(sql.append(')').toString());
            tables.add(cls);
        }
        return db;
    }

    private ContentValues values(Object bean, boolean withKey) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        Field key = key(bean.getClass());
        for (Field field : fields(bean.getClass())) {
            if (field == key && !withKey) {
                continue;
            }
            Object value = field.get(bean);
            if (value == null) {
                values.putNull(field.getName());
            } else if (value instanceof Boolean) {
                values.put(field.getName(), (Boolean) value ? 1 : 0);
            } else if (value instanceof Float || value instanceof Double) {
                values.put(field.getName(), ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(field.getName(), ((Number) value).longValue());
            } else {
                values.put(field.getName(), value.toString());
            }
        }
        return values;
    }

    private static long keyValue(Field key, Object bean) throws IllegalAccessException {
        return key == null ? 0 : ((Number) key.get(bean)).longValue();
    }

    private static void setKey(Field key, Object bean, long id) throws IllegalAccessException {
        if (key.getType() == long.class || key.getType() == Long.class) {
            key.set(bean, id);
        } else {
            key.set(bean, (int) id);
        }
    }

    /** Inserts a bean whose key is 0 and writes the new row id back; updates any other. */
    public synchronized void save(Object bean) {
        try {
            Class<?> cls = bean.getClass();
            SQLiteDatabase db = db(cls);
            Field key = key(cls);
            long id = keyValue(key, bean);
            if (id != 0 && db.update(table(cls), values(bean, false), key.getName() + "=?",
                    new String[]{String.valueOf(id)}) > 0) {
                return;
            }
            long row = db.insert(table(cls), null, values(bean, id != 0));
            if (key != null && row != -1) {
                setKey(key, bean, row);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void insert(Object bean) {
        save(bean);
    }

    public synchronized void update(Object bean) {
        try {
            Class<?> cls = bean.getClass();
            Field key = key(cls);
            db(cls).update(table(cls), values(bean, false), key.getName() + "=?",
                    new String[]{String.valueOf(keyValue(key, bean))});
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void delete(Object bean) {
        delete(bean, null);
    }

    /** Deletes the rows whose column equals the bean's field of that name; the key when there is none. */
    public synchronized void delete(Object bean, String column) {
        try {
            Class<?> cls = bean.getClass();
            Field field = key(cls);
            for (Field f : fields(cls)) {
                if (f.getName().equals(column)) {
                    field = f;
                }
            }
            Object value = field.get(bean);
            if (value instanceof Boolean) {
                value = (Boolean) value ? 1 : 0;
            }
            if (value == null) {
                db(cls).delete(table(cls), field.getName() + " IS NULL", null);
            } else {
                db(cls).delete(table(cls), field.getName() + "=?", new String[]{String.valueOf(value)});
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void delete(List<?> beans) {
        for (Object bean : beans) {
            delete(bean);
        }
    }

    /** All rows of the class's table in insertion order. */
    public synchronized <T> List<T> queryAll(Class<T> cls) {
        List<T> result = new ArrayList<>();
        Field key = key(cls);
        Cursor cursor = db(cls).query(table(cls), null, null, null, null, null,
                key == null ? null : key.getName());
        try {
            while (cursor.moveToNext()) {
                T bean = newInstance(cls);
                for (Field field : fields(cls)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        field.set(bean, cursor.getString(index));
                    } else if (type == int.class || type == Integer.class) {
                        field.set(bean, cursor.getInt(index));
                    } else if (type == long.class || type == Long.class) {
                        field.set(bean, cursor.getLong(index));
                    } else if (type == short.class) {
                        field.set(bean, cursor.getShort(index));
                    } else if (type == boolean.class || type == Boolean.class) {
                        field.set(bean, cursor.getInt(index) != 0);
                    } else if (type == float.class || type == Float.class) {
                        field.set(bean, cursor.getFloat(index));
                    } else {
                        field.set(bean, cursor.getDouble(index));
                    }
                }
                result.add(bean);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public <T> List<T> query(Class<T> cls) {
        return queryAll(cls);
    }

    private static <T> T newInstance(Class<T> cls) {
        try {
            java.lang.reflect.Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
