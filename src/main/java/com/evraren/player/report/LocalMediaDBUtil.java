/*
 * Keeps one shared writable SQLite handle for the report table and offers a capped insert, a read
 * of all rows, a delete by end time and a delete of all rows. getInstance must be called before
 * the record methods, because it opens the static handle they use; each call also replaces the
 * static context used to read the size limit. Write methods lock on an interned string literal.
 * The row cap comes from a string resource, with 30 as the fallback, and when the table is full
 * the oldest row by createtime is overwritten in place instead of inserting.
 */
package com.evraren.player.report;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.evraren.player.R;
import com.evraren.player.util.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：数据库相关工具类
 */
public class LocalMediaDBUtil {

	private static final String TAG = "LocalMediaDBUtil";
	private static LocalMediaDBUtil instance = null;
	public static Context mContexts = null;
	private static final String DATABASE_NAME = "report";
	private static SQLiteDatabase mDb = null;
	private static final int DATABASE_VERSION = 1;

	/**
	 * Fallback row cap, used when the report_save_max resource is empty or cannot be parsed as a
	 * number.
	 */
	public static final int REPORT_MAX = 30;

	private static final String TABLE_REPORT = "report";
	private static final String STARTTIME = "starttime";
	private static final String ENDTIME = "endtime";
	private static final String LOCALPLAY = "localplay";
	private static final String AIRONEPLAY = "aironeplay";
	private static final String FUNCTIONS = "functions";
	private static final String CREATETIME = "createtime";

	public LocalMediaDBUtil(Context context) {
		mContexts = context;
	}

	public static LocalMediaDBUtil getInstance(Context context) {
		// Creates the singleton on the first call and reopens the database if closeDB has cleared
		// it; the context from the latest call is the one stored.
		synchronized ("LocalMediaDBUtil") {
			if (null == instance) {
				L.e(TAG, "getInstance", "null == instance");
				instance = new LocalMediaDBUtil(context);
			}
			instance.openDB(context);
			mContexts = context;
			return instance;
		}
	}

	/**
	 * Open the database if it is null
	 * 
	 * @param context
	 *            : current context
	 */
	public void openDB(Context context) {
		try {
			if (null == mDb) {
				L.e(TAG, "openDB", "null == mDb");
				// If opening fails the error is only printed and mDb stays null; later queries
				// then throw and the callers report failure (3, false or an empty list).
				mDb = (new DatabaseHelper(context)).getWritableDatabase();
				L.e(TAG, "openDB", "mDb:" + mDb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * close database connection
	 * **/
	public void closeDB() {
		if (null != mDb) {
			mDb.releaseReferenceFromContainer();
			mDb.close();
			mDb = null;
		}
	}

	/**
	 * insert a record information; when the table is full, the oldest record is overwritten.
	 * @param file: report record to add
	 * @return 0 on success, 3 on database error
	 */
	public int addReportRecord(ReportBean file) {
		v("addReportRecord", "file:"+file);
		synchronized ("LocalMediaDBUtil") { 
			// A null bean writes nothing and still returns 0.
			if(file != null) {
				try {
					String sqlGetCount = "select count(*) from " + TABLE_REPORT + ";";
					Cursor cursorCount = mDb.rawQuery(sqlGetCount, null);
					Cursor cursor;
					if (cursorCount != null) {
						cursorCount.moveToFirst();
						v("addPlayedRecord",
								"cursor.getLong(0)_2:" + cursorCount.getLong(0));
						int max = REPORT_MAX;
						try {
							String report_max_s = mContexts.getResources().getString(R.string.report_save_max);
							if(!TextUtils.isEmpty(report_max_s)) {
								max = Integer.parseInt(report_max_s);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						v("addPlayedRecord", "max:"+max);
						// Example: with max 30 and 29 rows this branch is taken and the insert
						// below adds row 30; at 30 rows the oldest row is updated instead, so once
						// the table is full its count stays the same.
						if(cursorCount.getLong(0) < max) {
							cursorCount.close();
						} else {
							cursorCount.close();
							// rowid is selected first so column 0 is the row key for the update's
							// where clause; ascending createtime puts the oldest row first.
							String sql = "select rowid, * from " + TABLE_REPORT
									+ " order by " + CREATETIME
									+ " ASC;";
							cursor = mDb.rawQuery(sql, null);
							if (cursor != null) {
								cursor.moveToFirst();
								// The end time is read only for the log line.
								int endtimeId = cursor.getColumnIndex(ENDTIME);
								String endtimeString = cursor
										.getString(endtimeId);
								v("addPlayedRecord", "is full to updata endtimeString:" + endtimeString);
								err("addPlayedRecord", "online data2!");
								String updateSql = "update "
										+ TABLE_REPORT
										+ " set "
										+ STARTTIME
										+ "=? , "
										+ ENDTIME
										+ "=? , "
										+ LOCALPLAY
										+ "=? , "
										+ AIRONEPLAY
										+ "=? , "
										+ FUNCTIONS
										+ "=? , "
										+ CREATETIME
										+ "=? where rowid"
										+ "=?;";
								Object updateArgs[] = {
										file.getStarttime(),
										file.getEndtime(),
										file.getLocalplay(),
										file.getAironeplay(),
										file.getFunctions(),
										file.getCreatetime(),
										cursor.getLong(0)
								};
								try { 
									v("addPlayedRecord", "sql2:" + updateSql);
									v("addPlayedRecord", "argc2:" + updateArgs);
									err("addPlayedRecord", "updata");
									mDb.execSQL(updateSql, updateArgs);
								} catch (Exception e) {
									e.printStackTrace();
									v(TAG, e.getMessage());
									cursor.close();
									return 3;
								}						
								cursor.close();
								// 正常添加数据返回
								return 0;
							} else {
								// cursor为null直接返回
								return 0;
							}
						}
					}
					// Reached when the row count is below the cap, or when the count cursor was
					// null.
					String insertSql = "insert into " + TABLE_REPORT
							+ " (" + STARTTIME + "," + ENDTIME + ","
							+ LOCALPLAY + "," + AIRONEPLAY + ","
							+ FUNCTIONS + "," + CREATETIME + ")"
							+ " values(?,?,?,?,?,?);";
					Object insertArgs[] = { file.getStarttime(),
							file.getEndtime(), file.getLocalplay(),
							file.getAironeplay(), file.getFunctions(),
							file.getCreatetime() };
					try {
						v("addPlayedRecord", "sql3:" + insertSql);
						v("addPlayedRecord", "argc3:" + insertArgs);
						err("addPlayedRecord", "insert");
						mDb.execSQL(insertSql, insertArgs);
					} catch (Exception e) {
						e.printStackTrace();
						return 3;
					}							
				} catch (Exception e) {
					e.printStackTrace();
					return 3;
				}
			}
			return 0;
		}
	}

	/**
	 * get all report record information
	 * @param list: report record list for get from dataBase
	 */
	public void getReportRecord(List<ReportBean> list) {
		v("getReportRecord", " start!");
		Cursor cur = null;
		// A null argument is replaced by a local list the caller cannot see, so no rows reach the
		// caller.
		if(list == null) {
			list = new ArrayList<ReportBean>();
		}
		list.clear();
		try {
			String sql = "SELECT * FROM " + TABLE_REPORT + " order by " + CREATETIME + " desc;";
			v("getPlayedRecord", "sql2:" + sql);
			// A query failure leaves cur null, and the list stays empty.
			cur = mDb.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cur != null) {
			cur.moveToFirst();
			int starttimeId = cur.getColumnIndex(STARTTIME);
			int endtimeId = cur.getColumnIndex(ENDTIME);
			int localplayId = cur.getColumnIndex(LOCALPLAY);
			int aironeplayId = cur.getColumnIndex(AIRONEPLAY);
			int functionsId = cur.getColumnIndex(FUNCTIONS);
			int createId = cur.getColumnIndex(CREATETIME);
			// Column indexes are resolved once before the loop. An empty table puts the cursor
			// after the last row at once, so the loop body never runs.
			while (!(cur.isAfterLast())) {
				// 配置并初始化ReportBean
				ReportBean file = new ReportBean();
				file.setStarttime(cur.getString(starttimeId));
				file.setEndtime(cur.getString(endtimeId));
				file.setLocalplay(cur.getInt(localplayId));
				file.setAironeplay(cur.getInt(aironeplayId));
				file.setFunctions(cur.getString(functionsId));
				file.setCreatetime(cur.getLong(createId));
				v("getPlayedRecord", "file:" + file);
				list.add(file);
				cur.moveToNext();
			}
			cur.close();
		}
	}
	
	/**
	 * Delete a record by endtime.
	 * @param endtime
	 * @return
	 */
	public boolean deleteReportRecordsByEndTime(String endtime) {
		// Removes every row with this end time, so rows saved in the same minute are deleted
		// together; returns false only when execSQL throws.
		v("deleteReportRecordsByEndTime", " endtime:"+endtime);
		synchronized ("LocalMediaDBUtil") {
			try {
				String sql = "delete from " + TABLE_REPORT
						+ " where " + ENDTIME + " = ?;";
				Object args[] = { endtime };
				mDb.execSQL(sql, args);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

	}
	
	/**
	 * Delete all report records.
	 * @return
	 */
	public boolean emptyPlayedRecords() {
		synchronized ("LocalMediaDBUtil") {
			try {
				String sql = "delete from " + TABLE_REPORT ;
				mDb.execSQL(sql);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Opened by openDB. onCreate builds the table on first open, and IF NOT EXISTS lets onUpgrade
	 * call it again without error.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// create table report
			try {
				String sql = "create table IF NOT EXISTS "
						+ TABLE_REPORT
						+ " ("
						+ STARTTIME + " text , "
						+ ENDTIME + " text, "
						+ LOCALPLAY + " INTEGER, "
						+ AIRONEPLAY + " INTEGER, "
						+ FUNCTIONS + " text ,"
						+ CREATETIME + " long );";
				db.execSQL(sql);
			} catch (Exception e) {
				v(TAG, e.getMessage());
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
				err("onUpgrade", "oldVersion:" + oldVersion + ",newVersion:" + newVersion);
				// SQLiteOpenHelper calls this when the stored version is lower than
				// DATABASE_VERSION; in that case the table is left unchanged.
				if (oldVersion < newVersion) {
					err("onUpgrade", "succeed!!!");
				} else {
					// 版本未升高时重新建表（表不存在时）
					err("onUpgrade", "onCreate!!!");
					onCreate(db);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    // 日志打印
	public void v(String tag, String out) {
		L.v(TAG, tag, out);
	}
	
	public void err(String tag, String out) {
		L.e(TAG, tag, out);
	}
}
