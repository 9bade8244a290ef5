// Stand-in for afinal's FinalDb: stores entities in the SQLite database "afinal.db", one table per
// entity class (full class name, dots as underscores) with a TEXT column per non-static,
// non-transient String or primitive field and the field id as primary key.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinalDb {

    /** One open database per file, as create is called by every screen that stores books. */
    private static final Map<String, FinalDb> OPEN = new HashMap<String, FinalDb>();

    private final SQLiteDatabase db;

    private FinalDb(SQLiteDatabase db) {
        this.db = db;
    }

    public static synchronized FinalDb create(Context context) {
        String path = context.getDatabasePath("afinal.db").getPath();
        FinalDb finalDb = OPEN.get(path);
        if (finalDb == null) {
            finalDb = new FinalDb(context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null));
            OPEN.put(path, finalDb);
        }
        return finalDb;
    }

    public void save(Object entity) {
        List<Field> fields = columns(entity.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields) {
                Object v = f.get(entity);
                values.put(f.getName(), v == null ? null : String.valueOf(v));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        db.insert(table(entity.getClass(), fields), null, values);
    }

    /** where is the app's SQL condition, used as given. */
    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        List<Field> fields = columns(clazz);
        List<T> list = new ArrayList<T>();
        Cursor c = db.rawQuery("SELECT * FROM " + table(clazz, fields) + " WHERE " + where, null);
        try {
            while (c.moveToNext()) {
                T item = clazz.newInstance();
                for (Field f : fields) {
                    String s = c.getString(c.getColumnIndex(f.getName()));
                    if (s != null) f.set(item, fromText(f.getType(), s));
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return list;
    }

    /** Creates the entity's table when missing and returns its name. */
    private String table(Class<?> clazz, List<Field> fields) {
        String name = clazz.getName().replace('.', '_');
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
        for (int i = 0; i < fields.size(); i++) {
            String column = fields.get(i).getName();
            // The id column is a plain TEXT primary key with no autoincrement, so save stores
            // whatever id the entity holds and never assigns one, unlike afinal's FinalDb, which
            // makes an int id autoincrement. A second save with the same id makes
            // SQLiteDatabase.insert return -1 and store nothing.
            sql.append(i > 0 ? ", " : "").append(column).append(column.equals("id") ? " TEXT PRIMARY KEY" : " TEXT");
        }
        db.execSQL(sql.append(")").toString());
        return name;
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Field f : clazz.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) || Modifier.isTransient(m)) continue;
            if (f.getType() != String.class && !f.getType().isPrimitive()) continue;
            f.setAccessible(true);
            fields.add(f);
        }
        return fields;
    }

    private static Object fromText(Class<?> type, String s) {
        if (type == int.class) return Integer.valueOf(s);
        if (type == long.class) return Long.valueOf(s);
        if (type == boolean.class) return Boolean.valueOf(s);
        if (type == float.class) return Float.valueOf(s);
        if (type == double.class) return Double.valueOf(s);
        if (type == short.class) return Short.valueOf(s);
        if (type == byte.class) return Byte.valueOf(s);
        if (type == char.class) return s.charAt(0);
        return s;
    }
}
