/*
 * Holds the table and column names for a task table, and the CREATE TABLE statement built from
 * them, with task_id as an autoincrement key.
 */
package cn.drarorix.core.lib.store;

public interface IFoneDatabase {
	String TB_TASK = "tb_trans_task";
	String TASK_ID = "task_id";
	String TASK_ACTIVITY_NAME = "task_activity_name";
	String TASK_PACKAGE_NAME = "task_package_name";
	String TASK_TYPE = "task_type";
	String TASK_TIME = "task_time";
	String CREATE_TASK_TABLE = "CREATE TABLE IF NOT EXISTS " + TB_TASK + " ("
			+ TASK_ID + " INTEGER PRIMARY KEY autoincrement,"
			+ TASK_ACTIVITY_NAME + " TEXT,"
			+ TASK_PACKAGE_NAME + " TEXT,"
			+ TASK_TYPE + " INT,"
			+ TASK_TIME + " LONG" + ");";
}
