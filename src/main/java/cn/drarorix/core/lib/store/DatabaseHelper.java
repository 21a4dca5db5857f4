/*
 * Creates and upgrades the SQLite store: a name/value properties table and a device table indexed
 * by dSequence. onCreate uses IF NOT EXISTS for all three objects, so running it over an existing
 * schema changes nothing. onUpgrade adds the model column to databases older than version 3, and
 * drops and rebuilds both tables whenever that step leaves the version at anything other than 3.
 */
package cn.drarorix.core.lib.store;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "calvotia.db";
	public static final int VERSION = 3;
	public static final String TB_NAME = "devicesList";
	public static final String PROP_TB = "properties";
	
	public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DB_NAME, factory, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// ON CONFLICT REPLACE on name makes an insert with an existing name overwrite that row,
		// which updateSetting relies on.
		String sql1 = "CREATE TABLE IF NOT EXISTS " + PROP_TB + "("
				+ 			" name varchar PRIMARY KEY ON CONFLICT REPLACE,"
				+ 			" value varchar NOT NULL"
				+ 			")";
		// deviceAddress is UNIQUE with REPLACE, so inserting a known address replaces its old row;
		// volume, brightness and battery default to -1.
		String sql2 = "CREATE TABLE IF NOT EXISTS " + TB_NAME + "("
				+ 			"_id integer PRIMARY KEY ON CONFLICT REPLACE autoincrement,"
				+ 			"dSequence integer DEFAULT 0,"
				+ 			"deviceAddress varchar UNIQUE ON CONFLICT REPLACE,"
				+ 			"deviceName varchar,"
				+ 			"alias varchar,"
				+ 			"paired integer DEFAULT 0,"
				+ 			"version varchar,"
				+ 			"volume integer DEFAULT -1, "
				+ 			"brightness integer DEFAULT -1, "
				+ 			"battery integer DEFAULT -1,"
				+ 			"timestamp integer DEFAULT 0,"
				+ 			"model varchar"
				+ 			")";
		String sql3 = "CREATE INDEX IF NOT EXISTS dseqIndex ON " + TB_NAME + "(dSequence)";
		
		database.execSQL(sql1);
		database.execSQL(sql2);
		database.execSQL(sql3);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// If the ALTER throws, the exception is caught, oldVersion stays below 3, and the check
		// below rebuilds both tables, dropping their rows.
		if (oldVersion < 3) {
	        db.beginTransaction();
		    try {
		    	db.execSQL("ALTER TABLE devicesList ADD COLUMN model varchar;");
		    	db.setTransactionSuccessful();
		        Log.d("DatabaseHelper", "upgrade db to version 3.");
		        oldVersion = 3;
		    } catch(SQLException e) {
		    } finally {
		        db.endTransaction();
		    }
		}
		if (oldVersion != 3) {
			Log.d("DatabaseHelper", "invalid version " + oldVersion + "! recreateDb...");
			recreateDb(db);
		}
	}

	/**
	 * Drops both tables, which also removes the index, then calls onCreate to rebuild the empty
	 * schema.
	 */
	private void recreateDb(SQLiteDatabase database) {
		if (null == database)
			return;
		database.execSQL("DROP TABLE IF EXISTS " + TB_NAME);
		database.execSQL("DROP TABLE IF EXISTS " + PROP_TB);
		this.onCreate(database);
	}
}
