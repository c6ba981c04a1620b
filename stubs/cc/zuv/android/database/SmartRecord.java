/*
 * Stand-in for the maker's cc.zuv library (not served by any registry): a small SQLite ORM that
 * keeps plain classes in tables, one column per field (@Table names the table, @Unique marks a
 * UNIQUE column, a field "id" is the row id).
 */
package cc.zuv.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cc.zuv.android.database.annotation.Table;
import cc.zuv.android.database.annotation.Unique;

public class SmartRecord {

	private static final Map<Class<?>, String> TYPES = new HashMap<Class<?>, String>();
	static {
		for (Class<?> t : new Class<?>[] { int.class, Integer.class, long.class, Long.class, short.class, Short.class,
				byte.class, Byte.class, boolean.class, Boolean.class })
			TYPES.put(t, "INTEGER");
		for (Class<?> t : new Class<?>[] { float.class, Float.class, double.class, Double.class })
			TYPES.put(t, "REAL");
		TYPES.put(String.class, "TEXT");
		TYPES.put(byte[].class, "BLOB");
	}

	private final SQLiteDatabase db;
	private final Map<Class<?>, List<Field>> tables = new HashMap<Class<?>, List<Field>>();

	public SmartRecord(Context context, String dbName) {
		db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		long rowid = db.insertWithOnConflict(table(clazz), null, values(entity), SQLiteDatabase.CONFLICT_REPLACE);
		Field id = idField(clazz);
		if (id != null && rowid != -1)
			set(id, entity, id.getType() == int.class || id.getType() == Integer.class ? (Object) (int) rowid : (Object) rowid);
	}

	public void update(Object entity) {
		Class<?> clazz = entity.getClass();
		db.update(table(clazz), values(entity), "id = ?", new String[] { String.valueOf(get(idField(clazz), entity)) });
	}

	// MainerService's read marking passes both fragments, e.g. update(MessageItem.class, "readed=1", "userId=" + uid)
	public void update(Class<?> clazz, String set, String where) {
		db.execSQL("UPDATE " + table(clazz) + " SET " + set + " WHERE " + where);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAll(clazz, null);
	}

	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		return query(clazz, null, orderBy);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where, Object... args) {
		// MainerService's unread query and PushClientRecriver's saved message pass an ORDER BY as a lone
		// third argument to a fragment without placeholders
		if (args.length == 1 && where.indexOf('?') < 0)
			return query(clazz, where, String.valueOf(args[0]));
		return query(clazz, where, null, args);
	}

	public void deleteByWhere(Class<?> clazz, String where, Object... args) {
		db.execSQL("DELETE FROM " + table(clazz) + " WHERE " + where, args);
	}

	public void deleteAll(Class<?> clazz) {
		db.delete(table(clazz), null, null);
	}

	private <T> List<T> query(Class<T> clazz, String where, String orderBy, Object... args) {
		String[] sargs = new String[args.length];
		for (int i = 0; i < args.length; i++)
			sargs[i] = args[i] instanceof Boolean ? ((Boolean) args[i] ? "1" : "0") : String.valueOf(args[i]);
		String sql = "SELECT * FROM " + table(clazz) + (where != null ? " WHERE " + where : "")
				+ (orderBy != null ? " ORDER BY " + orderBy : "");
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, sargs);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields(clazz)) {
					int i = cursor.getColumnIndex(f.getName());
					if (i >= 0 && !cursor.isNull(i))
						set(f, entity, read(cursor, i, f.getType()));
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(clazz.getName(), e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == int.class || t == Integer.class) return c.getInt(i);
		if (t == long.class || t == Long.class) return c.getLong(i);
		if (t == short.class || t == Short.class) return c.getShort(i);
		if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
		if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
		if (t == float.class || t == Float.class) return c.getFloat(i);
		if (t == double.class || t == Double.class) return c.getDouble(i);
		if (t == String.class) return c.getString(i);
		return c.getBlob(i);
	}

	private ContentValues values(Object entity) {
		ContentValues cv = new ContentValues();
		for (Field f : fields(entity.getClass())) {
			String k = quote(f.getName());
			Object v = get(f, entity);
			// a record that has its row id replaces that row; a new one (id 0) gets a fresh id
			if (f.getName().equals("id") && ((Number) v).longValue() == 0)
				continue;
			if (v == null) cv.putNull(k);
			else if (v instanceof Boolean) cv.put(k, (Boolean) v ? 1 : 0);
			else if (v instanceof Float || v instanceof Double) cv.put(k, ((Number) v).doubleValue());
			else if (v instanceof Number) cv.put(k, ((Number) v).longValue());
			else if (v instanceof byte[]) cv.put(k, (byte[]) v);
			else cv.put(k, (String) v);
		}
		return cv;
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private String table(Class<?> clazz) {
		fields(clazz);
		return name(clazz);
	}

	private static String name(Class<?> clazz) {
		Table t = clazz.getAnnotation(Table.class);
		return quote(t != null ? t.name() : clazz.getSimpleName());
	}

	private Field idField(Class<?> clazz) {
		for (Field f : fields(clazz))
			if (f.getName().equals("id"))
				return f;
		return null;
	}

	// the columns of a class (fields of other types are not stored); its table is created, or given
	// its missing columns, on first use
	private synchronized List<Field> fields(Class<?> clazz) {
		List<Field> fields = tables.get(clazz);
		if (fields != null)
			return fields;
		fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !TYPES.containsKey(f.getType()))
					continue;
				f.setAccessible(true);
				fields.add(f);
			}
		}
		String name = name(clazz);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			sql.append(i > 0 ? ", " : "").append(quote(f.getName())).append(' ').append(TYPES.get(f.getType()));
			if (f.getName().equals("id") && TYPES.get(f.getType()).equals("INTEGER"))
				sql.append(" PRIMARY KEY AUTOINCREMENT");
			else if (f.isAnnotationPresent(Unique.class))
				sql.append(" UNIQUE");
		}
		db.execSQL(sql.append(')').toString());
		Set<String> existing = new HashSet<String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + name + ")", null);
		while (cursor.moveToNext())
			existing.add(cursor.getString(cursor.getColumnIndex("name")));
		cursor.close();
		for (Field f : fields)
			if (!existing.contains(f.getName()))
				db.execSQL("ALTER TABLE " + name + " ADD COLUMN " + quote(f.getName()) + " " + TYPES.get(f.getType()));
		tables.put(clazz, fields);
		return fields;
	}

	private static Object get(Field f, Object entity) {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Field f, Object entity, Object value) {
		try {
			f.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
