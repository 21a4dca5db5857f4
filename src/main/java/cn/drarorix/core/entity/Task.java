/*
 * Plain record for one task entry: its index, package name, activity name, and a type code of 1
 * (activity) or 2 (package).
 */
package cn.drarorix.core.entity;

public class Task {
	public final static String TASK_LIST = "task_list";
	public final static String TASK_MAX_COUNT = "task_max_count";
	public final static int ACTIVITY_TASK_TYPE = 1;
	public final static int PACKAGE_TASK_TYPE = 2;
	public  int index;
	public String taskPackageName;
	public String taskActivityName;
	public int taskType;
}
