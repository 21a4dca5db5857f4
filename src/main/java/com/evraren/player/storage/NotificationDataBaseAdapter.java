/*
 * Stores and reads notification records in the SQLite table tb_notification through one
 * OperateDataBaseTemplate singleton, taken once in the private constructor. Each public method
 * opens the template, runs SQL or a content-values call built from fixed column names, and closes
 * the template in a finally block. Stored rows become NotificationBean objects through one private
 * cursor mapper, which reads booleans back from the same 1/0 integers the writers store. Writers
 * report 1 or -1. Readers return a list, a single bean or null. Only the batch insert holds a lock
 * and runs in a transaction; the other writers change rows one call at a time.
 */
package com.evraren.player.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evraren.player.entity.NotificationBean;
import com.evraren.player.util.L;

import java.util.ArrayList;
import java.util.List;

class NotificationDataBaseAdapter implements IFoneDatabase {
    /**
     * Besides tagging log lines, this string is the monitor that addNotificationList locks on, so
     * concurrent batch inserts through this class run one at a time.
     */
    private static final String TAG = NotificationDataBaseAdapter.class
            .getSimpleName();

    /**
     * Shared handle that each method opens before its query and closes in its finally block.
     */
    private OperateDataBaseTemplate mGeneralDataBaseTemplate;//操作数据库模板类

    /**
     * Built eagerly when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final NotificationDataBaseAdapter mInstance = new NotificationDataBaseAdapter();

    static NotificationDataBaseAdapter getInstance(){
        return mInstance;
    }

    private NotificationDataBaseAdapter() {
        mGeneralDataBaseTemplate = OperateDataBaseTemplate.getInstance();
    }

    /**
     * 添加通知消息
     */

    public int addNotificationList(List<NotificationBean> notificationList) {
        // Only this method locks; reads, updates and deletes can still run alongside an insert
        // batch.
        synchronized (NotificationDataBaseAdapter.TAG) {
            try {
                mGeneralDataBaseTemplate.open();
                // The batch is marked successful only after every insert returns. If any insert
                // throws, the catch returns -1 and endTransaction runs without that mark, so the
                // batch is not committed.
                mGeneralDataBaseTemplate.beginTransaction();
                // An empty list commits an empty transaction and still returns 1; a null list
                // throws and gives -1.
                for(NotificationBean notificationBean:notificationList)
                {
                    // notification_id is never put here; readers take it from the stored row, and
                    // paging and updates key on it.
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("notification_server_id", notificationBean.getNotificationServerId());
                    initialValues.put("notification_name", notificationBean.getNotificationName());
                    initialValues.put("notification_content", notificationBean.getNotificationContent());
                    initialValues.put("notification_drama_name", notificationBean.getNotificationDramaName());
                    initialValues.put("notification_type", notificationBean.getNotificationType());
                    initialValues.put("notification_content_type", notificationBean.getNotificationContentType());
                    initialValues.put("notification_content_pattern_type", notificationBean.getNotificationContentPatternType());
                    initialValues.put("notification_show_type", notificationBean.getNotificationShowType());
                    initialValues.put("notification_play_type", notificationBean.getNotificationPlayType());
                    initialValues.put("notification_external_type", notificationBean.getNotificationExternalType());
                    initialValues.put("notification_definition_type", notificationBean.getNotificationDefinitionType());
                    initialValues.put("notification_image_url", notificationBean.getNotificationImageUrl());
                    initialValues.put("notification_icon_url", notificationBean.getNotificationIconUrl());
                    initialValues.put("notification_external_url", notificationBean.getNotificationExternalUrl());
                    initialValues.put("notification_url", notificationBean.getNotificationUrl());
                    initialValues.put("notification_share_url", notificationBean.getNotificationShareUrl());
                    initialValues.put("notification_create_time", notificationBean.getNotificationCreateTime());
                    initialValues.put("notification_comment_reply_time", notificationBean.getNotificationCommentReplyTime());
                    initialValues.put("notification_feed_back_time", notificationBean.getNotificationFeedBackTime());
                    initialValues.put("notification_feed_back_desc", notificationBean.getNotificationFeedBackDesc());
                    // Booleans are stored as 1 or 0, the same encoding getNotificationBeanByCursor
                    // tests with ==1.
                    initialValues.put("notification_is_read", notificationBean.getNotificationIsRead()?1:0);
                    initialValues.put("notification_is_show", notificationBean.getNotificationIsShow()?1:0);
                    initialValues.put("notification_is_show_play_button", notificationBean.getNotificationIsShowPlayButton()?1:0);
                    initialValues.put("notification_is_show_download_button", notificationBean.getNotificationIsShowDownloadButton()?1:0);
                    // SQLiteDatabase.CONFLICT_IGNORE means a row that breaks a table constraint is
                    // skipped without an error, so duplicates do not stop the loop or turn the
                    // result into -1.
                    mGeneralDataBaseTemplate.insertWithOnConflict("tb_notification", null, initialValues,SQLiteDatabase.CONFLICT_IGNORE);
                }
                mGeneralDataBaseTemplate.setTransactionSuccessful();
                return 1;
            } catch (Exception e) {
                if (e != null) {
                    e.printStackTrace();
                    L.v(NotificationDataBaseAdapter.TAG, e.getMessage());
                }
                return -1;
            } finally {
                mGeneralDataBaseTemplate.endTransaction();
                mGeneralDataBaseTemplate.close();
            }
        }
    }

    /**
     * 获取消息
     *
     * @param isShow 是否显示
     * @return notificationList
     */
    public ArrayList<NotificationBean> getNotificationListByIsShow(
            boolean isShow) {
        StringBuilder sql = new StringBuilder("select * from ");
        sql.append("tb_notification");
        sql.append(" where ");
        // The flag is written as 1 or 0, e.g. isShow true gives "where notification_is_show=1".
        sql.append("notification_is_show").append("=").append(isShow?1:0);
        Cursor cursor = null;
        // Stays null until the cursor is known to be non-null, so a null cursor, or an exception
        // thrown before the list is made, makes the method return null. An exception while reading
        // rows returns the rows read so far.
        ArrayList<NotificationBean> notificationList = null;
        try {
            mGeneralDataBaseTemplate.open();
            cursor = mGeneralDataBaseTemplate.select(sql.toString());
            if (cursor == null) {
                return null;
            }
            notificationList = new ArrayList<>();
            // Rows come back in whatever order SQLite returns, since this query has no order by.
            while (cursor.moveToNext()) {
                NotificationBean notification = getNotificationBeanByCursor(cursor);
                notificationList.add(notification);
            }
        } catch (Exception e) {
            L.e(NotificationDataBaseAdapter.TAG, "getNotificationList()",
                    e == null ? "e is null" : e
                            .getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mGeneralDataBaseTemplate.close();
        }
        return notificationList;
    }


    /**
     * 获取数据库中的消息
     *
     * @param notificationServerId 消息id
     */
    public NotificationBean getNotificationByServerId(String notificationServerId) {

        StringBuilder sql = new StringBuilder();
        sql.append("select * from ");
        sql.append("tb_notification");
        sql.append(" where ");
        // 转义单引号，防止拼接SQL被注入
        sql.append("notification_server_id").append("='").append(String.valueOf(notificationServerId).replace("'", "''")).append("'");
        Cursor cursor = null;
        NotificationBean notification = null;
        try {
            mGeneralDataBaseTemplate.open();
            cursor = mGeneralDataBaseTemplate.select(sql.toString());

            if (cursor == null) {
                return null;
            }

            // Every matching row is mapped, and each overwrites the last, so the last row the
            // cursor returns wins. With no match the result stays null.
            while (cursor.moveToNext()) {
                notification = getNotificationBeanByCursor(cursor);
            }
        } catch (Exception e) {
            L.e(NotificationDataBaseAdapter.TAG, "getNotificationByServerId()",
                    e == null ? "e is null" : e
                            .getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mGeneralDataBaseTemplate.close();
        }
        return notification;
    }

    /**
     * 获取消息
     *
     * @param isNew 是否是下拉
     * @param notificationType 消息类型
     * @param notificationId 消息id
     * @return notificationList
     */
    public ArrayList<NotificationBean> getNotificationList(boolean isNew,int notificationType,int notificationId,int pageSize) {
        StringBuilder sql = new StringBuilder();
        // Three cases pick the rows, all of the given type, newest id first and at most pageSize
        // rows. isNew with id 0 takes the newest rows. isNew with an id takes rows above that id.
        // Not isNew takes rows below that id, for paging back through older items.
        if(isNew)
        {
            if(notificationId==0)
            {
                sql.append("select * from ");
                sql.append("tb_notification");
                sql.append(" where ");
                sql.append("notification_type").append("=").append(notificationType);
                sql.append(" and ");
                // The subquery's maximum is the highest id of this type, so "<=" that maximum
                // matches every row of the type. With pageSize 20 the result is the 20 highest
                // ids.
                sql.append("notification_id").append("<=(");
                sql.append("select max(").append("notification_id").append(") from ");
                sql.append("tb_notification");
                sql.append(" where ");
                sql.append("notification_type").append("=").append(notificationType);
                sql.append(")");
                sql.append(" order by ");
                sql.append("notification_id");
                sql.append(" desc");
                sql.append(" limit ");
                sql.append(pageSize);
                sql.append(" offset ");
                sql.append(0);
            }else
            {
                sql.append("select * from ");
                sql.append("tb_notification");
                sql.append(" where ");
                sql.append("notification_type").append("=").append(notificationType);
                sql.append(" and ");
                // Because the order is descending, this gives the newest rows above the id, not
                // the ones just after it. With ids 43 to 100 stored, id 42 and pageSize 20, it
                // returns 100 down to 81.
                sql.append("notification_id").append(">");
                sql.append(notificationId);
                sql.append(" order by ");
                sql.append("notification_id");
                sql.append(" desc");
                sql.append(" limit ");
                sql.append(pageSize);
                sql.append(" offset ");
                sql.append(0);
            }
        }else
        {
            sql.append("select * from ");
            sql.append("tb_notification");
            sql.append(" where ");
            sql.append("notification_type").append("=").append(notificationType);
            sql.append(" and ");
            // With ids 1 to 60 stored, id 41 and pageSize 20, this returns 40 down to 21. The
            // caller then passes 21 to get the next older page.
            sql.append("notification_id").append("<");
            sql.append(notificationId);
            sql.append(" order by ");
            sql.append("notification_id");
            sql.append(" desc");
            sql.append(" limit ");
            sql.append(pageSize);
            sql.append(" offset ");
            sql.append(0);
        }
        Cursor cursor = null;
        // Made before the try, unlike the other list reader, so an exception gives an empty or
        // partial list. Only a null cursor returns null.
        ArrayList<NotificationBean> notificationList = new ArrayList<>();
        try {
            mGeneralDataBaseTemplate.open();
            cursor = mGeneralDataBaseTemplate.select(sql.toString());
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                NotificationBean notification = getNotificationBeanByCursor(cursor);
                notificationList.add(notification);
            }
        } catch (Exception e) {
            L.e(NotificationDataBaseAdapter.TAG, "getNotificationList()",
                    e == null ? "e is null" : e
                            .getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mGeneralDataBaseTemplate.close();
        }
        return  notificationList;
    }

    /**
     * 修改消息已读
     *
     * @param notificationBean 更新条件
     * @return int(-1:更新失败,1:更新成功)
     */
    public int updateNotificationIsRead(NotificationBean notificationBean) {
        try {
            StringBuilder where = new StringBuilder();
            where.append("notification_id");
            where.append("=?");

            ContentValues values = new ContentValues();
            values.put("notification_is_read", notificationBean.getNotificationIsRead() ? 1 : 0);
            mGeneralDataBaseTemplate.open();
            int count = mGeneralDataBaseTemplate.update("tb_notification", values,
                    where.toString(), new String[]{String.valueOf(notificationBean.getNotificationId())});
            // The update count is reduced to the class's 1/-1 convention: any changed row gives 1,
            // and an id with no row gives -1.
            return count > 0 ? 1 : -1;
        } catch (Exception ex) {
            return -1;
        } finally {
            mGeneralDataBaseTemplate.close();
        }
    }

    /**
     * 批量修改消息已读状态
     *
     * @param notificationBeanList 更新条件
     * @return int(-1:更新失败,1:更新成功)
     */
    public int updateNotificationIsShow(List<NotificationBean> notificationBeanList) {
        try {
            StringBuilder where = new StringBuilder();
            where.append("notification_id");
            where.append("=?");
            // Updates run one at a time with no transaction. The loop stops at the first bean
            // whose id matches no row and returns -1. Rows updated before that stay changed. An
            // empty list returns 1.
            for(NotificationBean notificationBean:notificationBeanList)
            {
                ContentValues values = new ContentValues();
                // The column written is notification_is_read, set from each bean's read flag, the
                // same as updateNotificationIsRead but in a batch.
                values.put("notification_is_read", notificationBean.getNotificationIsRead() ? 1 : 0);
                // open is called again on every pass, while close runs once in the finally block
                // after the loop ends or exits early.
                mGeneralDataBaseTemplate.open();
                int count = mGeneralDataBaseTemplate.update("tb_notification", values,
                        where.toString(), new String[]{String.valueOf(notificationBean.getNotificationId())});
                if(count<=0)
                {
                    return  -1;
                }
            }
            return 1;
        } catch (Exception ex) {
            return -1;
        } finally {
            mGeneralDataBaseTemplate.close();
        }
    }

    /**
     * 删除数据库中Notification
     *
     * @param notificationBeanList Notification信息
     * @return int(-1:删除失败,1:删除成功)
     */
    public int deleteNotificationById(
            List<NotificationBean> notificationBeanList) {
        try {
            mGeneralDataBaseTemplate.open();
            StringBuilder where = new StringBuilder();
            where.append("notification_id");
            where.append("=?");
            for(NotificationBean notificationBean:notificationBeanList)
            {
                // The count of deleted rows is not checked, so ids that match nothing still give a
                // result of 1. An exception stops the loop, and rows already deleted stay deleted.
                mGeneralDataBaseTemplate.delete("tb_notification",  where.toString(), new String[]{notificationBean.getNotificationId() + ""});
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "deleteNotificationByNotificationName", e.getMessage());
            return -1;
        } finally {
            mGeneralDataBaseTemplate.close();
        }
    }

    /**
     * 删除数据库中类型为1的消息
     *
     *
     * @return int(-1:删除失败,1:删除成功)
     */
    public int clearMessgae() {
        try {
            // A fixed statement with no parameters. It removes every row whose notification_type
            // is 1 and leaves all other types alone.
            String sql = "delete from tb_notification where notification_type = 1";
            mGeneralDataBaseTemplate.open();
            mGeneralDataBaseTemplate.delete(sql);
            // Success means only that no exception was thrown; deleting zero rows also returns 1.
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "deleteNotificationByNotificationName", e.getMessage());
            return -1;
        } finally {
            mGeneralDataBaseTemplate.close();
        }
    }


    /**
     * Fills a bean from the cursor's current row by column name, so the cursor must include every
     * column listed, as the select * queries above do. A missing column gives index -1 and a read
     * error, which the callers' catch blocks log.
     */
    private NotificationBean getNotificationBeanByCursor(Cursor cursor)
    {
        NotificationBean notification = new NotificationBean();
        // notification_id is the key that the paging reader compares and the update and delete
        // methods match on.
        notification.setNotificationId(cursor.getInt(cursor
                .getColumnIndex("notification_id")));
        notification.setNotificationServerId(cursor.getString(cursor
                .getColumnIndex("notification_server_id")));
        notification.setNotificationName(cursor.getString(cursor
                .getColumnIndex("notification_name")));
        notification.setNotificationContent(cursor.getString(cursor
                .getColumnIndex("notification_content")));
        notification.setNotificationDramaName(cursor.getString(cursor
                .getColumnIndex("notification_drama_name")));
        notification.setNotificationType(cursor.getInt(cursor
                .getColumnIndex("notification_type")));
        notification.setNotificationContentType(cursor.getInt(cursor
                .getColumnIndex("notification_content_type")));
        notification.setNotificationContentPatternType(cursor.getInt(cursor
                .getColumnIndex("notification_content_pattern_type")));
        notification.setNotificationShowType(cursor.getInt(cursor
                .getColumnIndex("notification_show_type")));
        notification.setNotificationPlayType(cursor.getInt(cursor
                .getColumnIndex("notification_play_type")));
        notification.setNotificationExternalType(cursor.getInt(cursor
                .getColumnIndex("notification_external_type")));
        // Unlike the other type columns, the definition type is read as a string, matching how the
        // bean stores it.
        notification.setNotificationDefinitionType(cursor.getString(cursor
                .getColumnIndex("notification_definition_type")));
        notification.setNotificationImageUrl(cursor.getString(cursor
                .getColumnIndex("notification_image_url")));
        notification.setNotificationIconUrl(cursor.getString(cursor
                .getColumnIndex("notification_icon_url")));
        notification.setNotificationExternalUrl(cursor.getString(cursor
                .getColumnIndex("notification_external_url")));
        notification.setNotificationUrl(cursor.getString(cursor
                .getColumnIndex("notification_url")));
        notification.setNotificationShareUrl(cursor.getString(cursor
                .getColumnIndex("notification_share_url")));
        // Create time is read as a long, while the reply and feedback times below are read as
        // strings.
        notification.setNotificationCreateTime(cursor.getLong(cursor
                .getColumnIndex("notification_create_time")));
        notification.setNotificationCommentReplyTime(cursor.getString(cursor
                .getColumnIndex("notification_comment_reply_time")));
        notification.setNotificationFeedBackTime(cursor.getString(cursor
                .getColumnIndex("notification_feed_back_time")));
        notification.setNotificationFeedBackDesc(cursor.getString(cursor
                .getColumnIndex("notification_feed_back_desc")));
        // Only the stored value 1 maps to true; 0, any other number, or a SQL NULL read as 0 all
        // give false.
        notification.setNotificationIsRead(cursor.getInt(cursor
                .getColumnIndex("notification_is_read"))==1);
        notification.setNotificationIsShow(cursor.getInt(cursor
                .getColumnIndex("notification_is_show"))==1);
        notification.setNotificationIsShowPlayButton(cursor.getInt(cursor
                .getColumnIndex("notification_is_show_play_button"))==1);
        notification.setNotificationIsShowDownloadButton(cursor.getInt(cursor
                .getColumnIndex("notification_is_show_download_button"))==1);
        return notification;
    }


}
