package com.evraren.player.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * The adapters' access to fonePlayer.db. open() and close() are counted: the database opens on
 * the first open() and closes on the close() that balances it, so an adapter calling another
 * inside its own open/close keeps the database open. Cursors returned by select are filled
 * before returning, so they stay readable after close(). Only open and close are synchronised;
 * SQLiteDatabase orders the statements and transactions of several threads itself.
 */
public class OperateDataBaseTemplate {

	private static final OperateDataBaseTemplate sInstance = new OperateDataBaseTemplate();

	private SQLiteDatabase mDb;

	private int mOpenCount;

	private OperateDataBaseTemplate() {
	}

	public static void init(Context context) {
		FoneDatabase.init(context);
	}

	public static OperateDataBaseTemplate getInstance() {
		return sInstance;
	}

	public synchronized void open() {
		if (mDb == null || !mDb.isOpen()) {
			mDb = FoneDatabase.getInstance().getWritableDatabase();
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

	public Cursor select(String sql) {
		return select(sql, null);
	}

	public Cursor select(String sql, String[] selectionArgs) {
		Cursor cursor = mDb.rawQuery(sql, selectionArgs);
		cursor.getCount();
		return cursor;
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return mDb.insert(table, nullColumnHack, values);
	}

	public long insert(SQLiteStatement statement) {
		return statement.executeInsert();
	}

	public long insertWithOnConflict(String table, String nullColumnHack,
			ContentValues values, int conflictAlgorithm) {
		return mDb.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
	}

	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		return mDb.update(table, values, whereClause, whereArgs);
	}

	/** Runs a whole UPDATE statement. */
	public void update(String sql) {
		mDb.execSQL(sql);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return mDb.delete(table, whereClause, whereArgs);
	}

	/** Runs a whole DELETE statement. */
	public void delete(String sql) {
		mDb.execSQL(sql);
	}

	public void execSQL(String sql) {
		mDb.execSQL(sql);
	}

	public SQLiteStatement getSQLiteStatement(String sql) {
		return mDb.compileStatement(sql);
	}

	public void beginTransaction() {
		mDb.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}

	public void endTransaction() {
		mDb.endTransaction();
	}
}
