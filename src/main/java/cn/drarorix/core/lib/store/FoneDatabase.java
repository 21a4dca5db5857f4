package cn.drarorix.core.lib.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The library's task database (tb_trans_task). Its schema and upgrades live in StorageConfig.
 * init must run before OperateDataBaseTemplate opens it; TransManager's constructor does that.
 */
public class FoneDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "transcore.db";

	private static FoneDatabase sInstance;

	private final Context context;

	private FoneDatabase(Context context) {
		super(context, DATABASE_NAME, null, StorageConfig.DATABASE_CURRENT_VERSION);
		this.context = context;
	}

	/**
	 * The helper follows the application context it was last given.
	 */
	public static void init(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.context != app) {
			sInstance = new FoneDatabase(app);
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
