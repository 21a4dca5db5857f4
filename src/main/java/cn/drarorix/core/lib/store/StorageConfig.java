/*
 * Creates the task table and handles schema upgrades. The current version and the 1.0 constant are
 * both 1, so an upgrade from 1.0 simply reruns table creation.
 */
package cn.drarorix.core.lib.store;

import android.database.sqlite.SQLiteDatabase;

import cn.drarorix.core.lib.utils.L;

/**
 * @ProjectName TransCore
 * @ClassName: StorageConfig
 * @Description 数据表的创建、版本管理信息
 */
public class StorageConfig implements IFoneDatabase {
    /**
     * 数据库版本号
     */
    public static final int DATABASE_CURRENT_VERSION = 1;

    /*Fone1.0版本号*/
    public static final int FONE_DATABASE_VERSION_1_0 = 1;
    private static final String TAG = StorageConfig.class.getSimpleName();

    /**
     * 数据库升级
     *
     * @param db
     * @param oldVersion
     */
    @SuppressWarnings("all")
    public static void upgradeDatabase(SQLiteDatabase db, int oldVersion) {
        // Only an old version of 1 reruns table creation, and any Throwable it raises is logged
        // and swallowed; every other value is just logged.
        switch (oldVersion) {
            case FONE_DATABASE_VERSION_1_0:
                L.i(TAG, "onUpgrade", "1.0 oldVersion=" + oldVersion);
                try {
                    createDatabase(db);
                } catch (Throwable t) {
                    L.e(TAG, "onUpgrade", "error msg : " + t.getMessage());
                }
                break;
            default:
                L.i(TAG, "onUpgrade", "default oldVersion=" + oldVersion);
                break;
        }
    }

    /**
     * 创建表
     *
     * @param db
     */
    public static void createDatabase(SQLiteDatabase db) {
        // Runs CREATE_TASK_TABLE, inherited from IFoneDatabase; unlike the upgrade path, an
        // exception here reaches the caller.
        db.execSQL(CREATE_TASK_TABLE);
        L.v(TAG, "createDatabase", CREATE_TASK_TABLE);
    }
}
