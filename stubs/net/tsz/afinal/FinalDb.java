// afinal replacement (working): an SQLite object store, one table per entity class, columns from its fields.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * One database file per app (afinal.db). An entity's table is named after its class and made on
 * first use; each non-static field that is not @Transient and has a stored type (String, int/Integer,
 * long/Long, boolean/Boolean, double/Double, float/Float) is a column named after the field.
 * The key is the field marked @Id (its column, or the field name) or else a field named id;
 * an int/long key that is unset (null or 0) is given by the database on save and written back.
 * Booleans are stored as the text 'true'/'false', so a where clause like alarmSwitch = 'true' finds them.
 * Where clauses are used as the callers write them, after WHERE.
 */
public class FinalDb {
	private static final String DB_NAME = "afinal.db";
	private static final Map<String, FinalDb> INSTANCES = new HashMap<String, FinalDb>();
	private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

	private final Context context;
	private SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private FinalDb(Context context) {
		this.context = context;
	}

	public static FinalDb create(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		String path = app.getDatabasePath(DB_NAME).getPath();
		synchronized (INSTANCES) {
			FinalDb fd = INSTANCES.get(path);
			if (fd == null) {
				fd = new FinalDb(app);
				INSTANCES.put(path, fd);
			}
			return fd;
		}
	}

	public synchronized void save(Object entity) {
		Table t = table(entity.getClass());
		ContentValues values = t.values(entity);
		Object key = t.key == null ? null : get(t.key.field, entity);
		if (t.key != null && t.key.isNumber() && (key == null || ((Number) key).longValue() == 0)) {
			values.remove(t.key.column);
			long rowId = db().insertOrThrow(t.name, null, values);
			// Afinal's own save leaves the entity's key unset; its saveBindId is the call that
			// writes the new row id back. This save always writes the database-given id into an
			// unset int/long key, narrowed to int for an int or Integer field.
			Class<?> type = t.key.field.getType();
			set(t.key.field, entity, type == int.class || type == Integer.class ? (Object) (int) rowId : (Object) rowId);
		} else {
			db().insertOrThrow(t.name, null, values);
		}
	}

	public synchronized void update(Object entity) {
		Table t = keyed(entity.getClass());
		ContentValues values = t.values(entity);
		values.remove(t.key.column);
		db().update(t.name, values, t.key.column + " = ?", new String[] { keyText(t, get(t.key.field, entity)) });
	}

	public synchronized void delete(Object entity) {
		Table t = keyed(entity.getClass());
		db().delete(t.name, t.key.column + " = ?", new String[] { keyText(t, get(t.key.field, entity)) });
	}

	public synchronized void deleteByWhere(Class<?> clazz, String strWhere) {
		db().delete(table(clazz).name, empty(strWhere) ? null : strWhere, null);
	}

	public synchronized <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, null, null);
	}

	public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return query(clazz, empty(strWhere) ? null : strWhere, null);
	}

	/** The stored object whose key equals id, or null. */
	public synchronized <T> T findById(Object id, Class<T> clazz) {
		Table t = keyed(clazz);
		if (id == null)
			return null;
		List<T> list = query(clazz, t.key.column + " = ?", new String[] { keyText(t, id) });
		return list.isEmpty() ? null : list.get(0);
	}

	private <T> List<T> query(Class<T> clazz, String where, String[] args) {
		Table t = table(clazz);
		List<T> list = new ArrayList<T>();
		Cursor c = db().query(t.name, null, where, args, null, null, null);
		try {
			while (c.moveToNext()) {
				T entity = newInstance(clazz);
				for (Column col : t.columns) {
					int i = c.getColumnIndex(col.column);
					if (i >= 0)
						col.read(c, i, entity);
				}
				list.add(entity);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static String keyText(Table t, Object key) {
		if (key == null)
			throw new IllegalArgumentException("FinalDb: " + t.name + " object has no key value");
		return key.toString();
	}

	private SQLiteDatabase db() {
		if (db == null || !db.isOpen()) {
			db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			tables.clear();
		}
		return db;
	}

	private Table keyed(Class<?> clazz) {
		Table t = table(clazz);
		if (t.key == null)
			throw new IllegalStateException("FinalDb: " + clazz.getName() + " has no @Id field and no field named id");
		return t;
	}

	private Table table(Class<?> clazz) {
		Table t;
		synchronized (TABLES) {
			t = TABLES.get(clazz);
			if (t == null) {
				t = new Table(clazz);
				TABLES.put(clazz, t);
			}
		}
		SQLiteDatabase d = db();
		if (tables.add(clazz)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(t.name).append(" (");
			for (int i = 0; i < t.columns.size(); i++) {
				Column col = t.columns.get(i);
				if (i > 0)
					sql.append(", ");
				sql.append(col.column).append(' ').append(col.sqlType());
				if (col == t.key)
					sql.append(col.isNumber() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
			d.execSQL(sql.append(')').toString());
		}
		return t;
	}

	private static <T> T newInstance(Class<T> clazz) {
		try {
			Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			return ctor.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("FinalDb: cannot make a " + clazz.getName(), e);
		}
	}

	private static Object get(Field f, Object o) {
		try {
			return f.get(o);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Field f, Object o, Object v) {
		try {
			f.set(o, v);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The stored columns of an entity class. */
	private static class Table {
		final String name;
		final List<Column> columns = new ArrayList<Column>();
		Column key;

		Table(Class<?> clazz) {
			name = clazz.getName().replace('.', '_').replace('$', '_');
			Column named = null;
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || f.isAnnotationPresent(Transient.class)
							|| Column.sqlType(f.getType()) == null)
						continue;
					f.setAccessible(true);
					Id id = f.getAnnotation(Id.class);
					Column col = new Column(f, id != null && id.column().length() > 0 ? id.column() : f.getName());
					columns.add(col);
					if (id != null && key == null)
						key = col;
					if (named == null && f.getName().equals("id"))
						named = col;
				}
			}
			if (key == null)
				key = named;
		}

		ContentValues values(Object entity) {
			ContentValues cv = new ContentValues();
			for (Column col : columns)
				col.write(cv, entity);
			return cv;
		}
	}

	private static class Column {
		final Field field;
		final String column;

		Column(Field field, String column) {
			this.field = field;
			this.column = column;
		}

		/**
		 * Any type not listed gets no column, so such a field is silently not stored. Afinal's own
		 * FinalDb also stores Date, char, short and byte fields.
		 */
		static String sqlType(Class<?> type) {
			if (type == String.class || type == boolean.class || type == Boolean.class)
				return "TEXT";
			if (type == int.class || type == Integer.class || type == long.class || type == Long.class)
				return "INTEGER";
			if (type == double.class || type == Double.class || type == float.class || type == Float.class)
				return "REAL";
			return null;
		}

		String sqlType() {
			return sqlType(field.getType());
		}

		boolean isNumber() {
			return "INTEGER".equals(sqlType());
		}

		void write(ContentValues cv, Object entity) {
			Object v = get(field, entity);
			if (v == null)
				cv.putNull(column);
			else if (v instanceof String || v instanceof Boolean)
				cv.put(column, v.toString());
			else if (v instanceof Integer)
				cv.put(column, (Integer) v);
			else if (v instanceof Long)
				cv.put(column, (Long) v);
			else if (v instanceof Double)
				cv.put(column, (Double) v);
			else
				cv.put(column, (Float) v);
		}

		void read(Cursor c, int i, Object entity) {
			Class<?> type = field.getType();
			if (c.isNull(i)) {
				if (!type.isPrimitive())
					set(field, entity, null);
				return;
			}
			Object v;
			if (type == String.class)
				v = c.getString(i);
			else if (type == boolean.class || type == Boolean.class)
				v = Boolean.valueOf(c.getString(i));
			else if (type == int.class || type == Integer.class)
				v = c.getInt(i);
			else if (type == long.class || type == Long.class)
				v = c.getLong(i);
			else if (type == double.class || type == Double.class)
				v = c.getDouble(i);
			else
				v = c.getFloat(i);
			set(field, entity, v);
		}
	}
}
