package cn.drarorix.core.lib.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens and closes the FoneDatabase around each adapter call. open() and close() are counted, so
 * a nested open (exeSQL inside deleteTaskByLimit) keeps the database open until the outer close.
 */
public class OperateDataBaseTemplate {

	private static final OperateDataBaseTemplate sInstance = new OperateDataBaseTemplate();

	private FoneDatabase mHelper;
	private SQLiteDatabase mDb;
	private int mOpenCount;

	private OperateDataBaseTemplate() {
	}

	public static OperateDataBaseTemplate getInstance() {
		return sInstance;
	}

	public synchronized void open() {
		if (mDb == null || !mDb.isOpen() || mHelper != FoneDatabase.getInstance()) {
			mHelper = FoneDatabase.getInstance();
			mDb = mHelper.getWritableDatabase();
			mOpenCount = 0;
		}
		mOpenCount++;
	}

	public synchronized void close() {
		if (mOpenCount > 0 && --mOpenCount == 0 && mDb != null) {
			mDb.close();
			mDb = null;
		}
	}

	public synchronized long insert(String table, String nullColumnHack, ContentValues values) {
		return mDb.insert(table, nullColumnHack, values);
	}

	public synchronized Cursor select(String sql) {
		return select(sql, null);
	}

	/**
	 * The rows are read into memory before returning, so the cursor stays usable after close().
	 */
	public synchronized Cursor select(String sql, String[] selectionArgs) {
		Cursor c = mDb.rawQuery(sql, selectionArgs);
		c.getCount();
		return c;
	}

	public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return mDb.update(table, values, whereClause, whereArgs);
	}

	public synchronized int delete(String table, String whereClause, String[] whereArgs) {
		return mDb.delete(table, whereClause, whereArgs);
	}

	public synchronized void execSQL(String sql) {
		mDb.execSQL(sql);
	}
}
