package com.evraren.player.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evraren.player.FoneApplication;
import com.evraren.player.bean.Comment;
import com.evraren.player.bean.Drama;
import com.evraren.player.bean.GoodBean;
import com.evraren.player.bean.NetStoreBean;
import com.evraren.player.bean.UserBean;
import com.evraren.player.bean.UserDataBean;
import com.evraren.player.db.AironeData;
import com.evraren.player.db.FileData;
import com.evraren.player.db.FolderData;
import com.evraren.player.db.Settings;
import com.evraren.player.db.TvData;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Small object mapper of the TV program: each class carries a {@link Table} naming its table,
 * its columns (public fields of the same names), its id column and the SQL creating it.
 */
public class SQLO {
	public static final String DB_NAME = "fonetv.db";

	/** The local media, settings and airone tables. */
	static final Class[] LOCAL_TABLES = { FileData.class, FolderData.class, Settings.class, TvData.class,
			AironeData.class };
	/** The tables of "my space" data kept from the server. */
	static final Class[] SPACE_TABLES = { Comment.class, Drama.class, GoodBean.class, NetStoreBean.class,
			UserBean.class, UserDataBean.class };

	public static SQLiteDatabase database;
	private static long lastSequence;

	public interface IComplete {
		void onComplete();
	}

	/**
	 * Opens the database, creates the tables it lacks, then calls complete.
	 */
	public static void init(IComplete complete) {
		Context context = FoneApplication.GetGlobalContext();
		if (database == null || !database.isOpen()) {
			database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			for (Class c : LOCAL_TABLES)
				createTable(c);
			for (Class c : SPACE_TABLES)
				createTable(c);
		}
		if (complete != null)
			complete.onComplete();
	}

	private static void createTable(Class clazz) {
		Table t = getTable(clazz);
		Cursor c = database.rawQuery("select count(*) from sqlite_master where type='table' and name=?",
				new String[] { t.name() });
		try {
			if (c.moveToFirst() && c.getInt(0) > 0)
				return;
		} finally {
			c.close();
		}
		database.execSQL(t.csql());
	}

	public static boolean isClosed() {
		return database == null || !database.isOpen();
	}

	public static void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	static Table getTable(Class clazz) {
		return (Table) clazz.getAnnotation(Table.class);
	}

	/**
	 * A new id, larger than every earlier one and of fixed width, so ids sort by age.
	 */
	public static synchronized String getSequence() {
		long seq = System.currentTimeMillis() * 1000;
		if (seq <= lastSequence)
			seq = lastSequence + 1;
		lastSequence = seq;
		return String.format("%019d", seq);
	}

	public static void execute(String sql) {
		database.execSQL(sql);
	}

	public static int getCount(Class clazz) {
		return getCount(clazz, null, null);
	}

	public static int getCount(Class clazz, String where, String[] args) {
		String sql = "select count(*) from " + getTable(clazz).name();
		if (where != null)
			sql += " where " + where;
		Cursor c = database.rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public static <T> List<T> select(Class<T> clazz) {
		return select(clazz, "select * from " + getTable(clazz).name());
	}

	public static <T> List<T> select(Class<T> clazz, String sql) {
		return queryBeans(clazz, sql);
	}

	/**
	 * The first row the query gives, or null.
	 */
	public static <T> T selectById(Class<T> clazz, String sql) {
		List<T> list = queryBeans(clazz, sql);
		return list.size() > 0 ? list.get(0) : null;
	}

	public static <T> ArrayList<T> queryBeans(Class<T> clazz, String sql) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor c = database.rawQuery(sql, null);
		try {
			while (c.moveToNext()) {
				T bean = clazz.newInstance();
				for (int i = 0; i < c.getColumnCount(); i++) {
					Field f = getField(clazz, c.getColumnName(i));
					if (f == null || c.isNull(i))
						continue;
					Class type = f.getType();
					if (type == int.class || type == Integer.class)
						f.set(bean, c.getInt(i));
					else if (type == long.class || type == Long.class)
						f.set(bean, c.getLong(i));
					else if (type == float.class || type == Float.class)
						f.set(bean, c.getFloat(i));
					else if (type == double.class || type == Double.class)
						f.set(bean, c.getDouble(i));
					else if (type == boolean.class || type == Boolean.class)
						f.set(bean, c.getInt(i) != 0);
					else if (type == String.class)
						f.set(bean, c.getString(i));
				}
				list.add(bean);
			}
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private static Field getField(Class clazz, String name) {
		try {
			return clazz.getField(name);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	private static ContentValues toValues(Object bean) {
		ContentValues cv = new ContentValues();
		for (String name : getTable(bean.getClass()).fields()) {
			Field f = getField(bean.getClass(), name);
			if (f == null)
				continue;
			Object v;
			try {
				v = f.get(bean);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			if (v == null)
				cv.putNull(name);
			else if (v instanceof Boolean)
				cv.put(name, ((Boolean) v) ? 1 : 0);
			else
				cv.put(name, v.toString());
		}
		return cv;
	}

	public static void insert(Object bean) {
		if (database.insertOrThrow(getTable(bean.getClass()).name(), null, toValues(bean)) < 0)
			throw new android.database.SQLException("insert failed");
	}

	public static void insert(List list) {
		database.beginTransaction();
		try {
			for (Object bean : list)
				insert(bean);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	private static String idValue(Object bean, Table t) {
		try {
			Object v = bean.getClass().getField(t.id()).get(bean);
			return v == null ? null : v.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void update(Object bean) {
		Table t = getTable(bean.getClass());
		database.update(t.name(), toValues(bean), t.id() + "=?", new String[] { idValue(bean, t) });
	}

	public static void delete(Object bean) {
		Table t = getTable(bean.getClass());
		database.delete(t.name(), t.id() + "=?", new String[] { idValue(bean, t) });
	}

	/**
	 * Empties the tables of "my space" data (on logout).
	 */
	public static void delAllSpacedata() {
		for (Class c : SPACE_TABLES)
			database.delete(getTable(c).name(), null, null);
	}

	/**
	 * The mount points of removable storage (USB disks, cards), joined with commas.
	 */
	public static String listfiles() {
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] p = line.split(" ");
				if (p.length < 3)
					continue;
				String fs = p[2];
				if ((p[1].startsWith("/mnt/") || p[1].startsWith("/storage/"))
						&& (fs.equals("vfat") || fs.equals("exfat") || fs.equals("ntfs") || fs.equals("fuseblk")
								|| fs.equals("sdcardfs") || fs.equals("fuse"))) {
					if (sb.length() > 0)
						sb.append(',');
					sb.append(p[1]);
				}
			}
		} catch (Exception e) {
			L.e("SQLO.listfiles:" + e);
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (Exception e) {
				}
		}
		return sb.toString();
	}
}
