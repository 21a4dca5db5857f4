package com.evraren.player.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * fonePlayer.db, the phone program's database. Its schema and upgrades live in StorageConfig.
 * init must run before OperateDataBaseTemplate opens it; StorageModule.init does that.
 */
public class FoneDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "fonePlayer.db";

	private static FoneDatabase sInstance;

	private final Context mContext;

	private FoneDatabase(Context context) {
		super(context, DATABASE_NAME, null, StorageConfig.DATABASE_CURRENT_VERSION);
		mContext = context;
	}

	/** Binds the database to the application of context; a later call with the same one keeps it. */
	public static void init(Context context) {
		Context application = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != application) {
			sInstance = new FoneDatabase(application);
		}
	}

	public static FoneDatabase getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StorageConfig.createDatabase(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		StorageConfig.upgradeDatabase(db, oldVersion);
	}
}
