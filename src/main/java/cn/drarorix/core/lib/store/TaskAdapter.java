/*
 * Adds, finds, refreshes, lists and trims task records in tb_trans_task through the shared
 * OperateDataBaseTemplate singleton. Each method opens the template around its own statement and
 * closes it in finally. addTask first asks isShortcut for a matching row and, on a hit, only
 * refreshes that row's task_time through updateTask. isShortcut and updateTask use the same
 * matching rule. getTaskList reads rows oldest first, and deleteTaskByLimit keeps only the newest.
 */
package cn.drarorix.core.lib.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.drarorix.core.entity.Task;
import cn.drarorix.core.lib.utils.L;

import java.util.ArrayList;

/**
 * @ProjectName TransCore
 * @ClassName: TaskAdapter
 * @Description 任务的增删改查
 */
public class TaskAdapter implements IFoneDatabase {

    /**
     * Eagerly built singleton; the private constructor fetches the template singleton once, so all
     * callers share one dbTemplate.
     */
    private static final TaskAdapter instance = new TaskAdapter();
    private static Context context = null;

    private OperateDataBaseTemplate dbTemplate = null;

    public static TaskAdapter getInstance() {
        return instance;
    }

    private TaskAdapter() {
        dbTemplate = OperateDataBaseTemplate.getInstance();
    }

    /**
     * 添加任务
     * 如果已经存在，则更新时间，数据库表记录不增加
     *
     * @param task
     * @return id >0, 添加成功 = -1, 数据异常 = -2 重复操作
     */
    public int addTask(Task task) {

        // Return codes: the row id on insert; -2 when a matching row already exists, even if its
        // refresh fails; -1 on an exception or a non-positive id.
        int ret = -1;
        // isShortcut opens and closes the template itself, so the check is finished before this
        // method opens it for the insert.
        if (isShortcut(task)) {
            ret = -2;
            updateTask(task);
            return ret;
        }
        try {
            // 打开数据库
            dbTemplate.open();
            ContentValues values = new ContentValues();
            values.put("task_activity_name", task.taskActivityName);
            values.put("task_package_name", task.taskPackageName);
            values.put("task_type", task.taskType);
            // task_time is the insert time in epoch milliseconds; getTaskList sorts by it and
            // deleteTaskByLimit keeps the newest rows by it.
            values.put("task_time", System.currentTimeMillis());
            long id = dbTemplate.insert("tb_trans_task", null, values);
            if (id > 0) {
                ret = (int) id;
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.v("TaskAdapter", e.getMessage());
        } finally {
            dbTemplate.close();
        }
        return ret;
    }

    /**
     * 查询给定的记录是否存在
     *
     * @param task
     * @return
     */
    public boolean isShortcut(Task task) {
        boolean ret = false;

        Cursor c = null;
        String[] selectionArgs = null;
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("select * from tb_trans_task where task_type=? and task_package_name=?");
        // Matching rule shared with updateTask: type 1 with a non-empty activity name also matches
        // the activity, while type 1 without one and type 2 match only type and package.
        switch (task.taskType) {
            case 1:
                if (task.taskActivityName != null && !task.taskActivityName.equals("")) {
                    sbSql.append("and task_activity_name=?");
                    selectionArgs = new String[]{task.taskType + "",
                            task.taskPackageName, task.taskActivityName};
                } else {
                    selectionArgs = new String[]{task.taskType + "",
                            task.taskPackageName};
                }
                break;
            case 2:
                selectionArgs = new String[]{task.taskType + "",
                        task.taskPackageName};
                break;
            default:
                break;
        }

        try {
            dbTemplate.open();
            c = dbTemplate.select(sbSql.toString(), selectionArgs);
            // Any query failure is reported as no match, which leads addTask to insert a new row.
            ret = c.getCount() > 0 ? true : false;
        } catch (Exception e) {
            ret = false;
        } finally {
            if (c != null) {
                c.close();
            }
            dbTemplate.close();
        }
        return ret;
    }

    /**
     * 查询任务列表，按添加时间升序
     *
     * @return
     */
    public ArrayList<Task> getTaskList() {
        // Returns null when the cursor is null or an exception hits before the list is built; an
        // exception mid-scan returns the rows read so far.
        ArrayList<Task> list = null;
        StringBuilder sb = new StringBuilder(
                "select * from tb_trans_task order by task_time asc");
        Cursor c = null;
        try {
            dbTemplate.open();
            c = dbTemplate.select(sb.toString());
            if (c == null) {
                L.e("TaskAdapter", "getTaskList", "cursor=null");
                return null;
            }
            list = new ArrayList<Task>();
            while (c.moveToNext()) {
                // Only activity, package and type are copied; task_id and task_time are not loaded
                // into the Task.
                Task task = new Task();
                task.taskActivityName = c.getString(c.getColumnIndex("task_activity_name"));
                task.taskPackageName = c.getString(c.getColumnIndex("task_package_name"));
                task.taskType = c.getInt(c.getColumnIndex("task_type"));
                list.add(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            dbTemplate.close();
        }
        return list;
    }

    /**
     * 更新
     *
     * @param task
     * @return 1 成功， -1 失败
     */
    public int updateTask(Task task) {
        L.v("TaskAdapter", "updateTask", "start");
        int ret = -1;
        String whereClause = "";
        String[] selectionArgs = null;
        try {
            dbTemplate.open();

            ContentValues values = new ContentValues();
            // Only task_time is rewritten, to now, which moves the row to the end of getTaskList's
            // ascending order.
            values.put("task_time", System.currentTimeMillis());
            whereClause = "task_type=? and task_package_name=?";

            switch (task.taskType) {
                case 1:
                    if (task.taskActivityName != null && !task.taskActivityName.equals("")) {
                        whereClause += "and task_activity_name=?";
                        selectionArgs = new String[]{task.taskType
                                + "", task.taskPackageName, task.taskActivityName};
                    } else {
                        selectionArgs = new String[]{task.taskType
                                + "", task.taskPackageName};
                    }
                    break;
                case 2:
                    selectionArgs = new String[]{task.taskType + "",
                            task.taskPackageName};
                    break;
            }
            long row = dbTemplate.update("tb_trans_task", values,
                    whereClause, selectionArgs);
            // Returns 1 if at least one row matched. Under the activity-less rule, every type-1
            // row of that package is refreshed together.
            if (row > 0) {
                ret = 1;
            }
        } catch (Exception e) {
            ret = -1;
            e.printStackTrace();
            L.e("TaskAdapter", "updateTask", e.getMessage());
        } finally {
            dbTemplate.close();
        }
        return ret;
    }

    /**
     * 删除一些任务
     *
     * @param limit
     * @return -1 失败, 1 成功
     */
    public int deleteTaskByLimit(int limit) {
        int ret = -1;
        try {
            dbTemplate.open();
            StringBuilder sb = new StringBuilder();
            // Keeps the limit rows with the largest task_time and deletes the rest: with 80 rows
            // and limit 50, the 30 oldest go. A limit of 0 empties the table, and in SQLite a
            // negative limit has no bound, so nothing is deleted.
            sb.append("delete from tb_trans_task where task_id not in (select task_id from tb_trans_task order by task_time desc limit 0,"
                    + limit + ")");
            L.v("TaskAdapter", "deleteTaskByLimit", "sql=" + sb);
            exeSQL(sb.toString());
            // Returns 1 even when no row was deleted; only an exception gives -1.
            ret = 1;
        } catch (Exception e) {
            e.printStackTrace();
            L.v("TaskAdapter", e.getMessage());
        } finally {
            dbTemplate.close();
        }
        return ret;
    }

    /**
     * 执行SQL语句
     *
     * @param sql 　SQL语句
     */
    public void exeSQL(String sql) {
        // Opens and closes without a try, so exceptions reach the caller; deleteTaskByLimit
        // catches them and closes again in its finally.
        dbTemplate.open();
        dbTemplate.execSQL(sql);
        dbTemplate.close();
    }
}
