/*
 * Stores, finds and removes scheduled-playback entries in the table tb_content_subscribe through
 * the shared OperateDataBaseTemplate. Every public method opens the template, runs one insert,
 * query, update or delete, and closes it in a finally block, so each call stands alone. The query
 * methods build their SQL as text and turn each row into a ContentSubscribe through
 * getContentSubscribe. Failures are caught inside each method and show up only as -1 or a null
 * result, never as a thrown exception.
 */
package com.evraren.player.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.evraren.player.entity.ContentSubscribe;
import com.evraren.player.util.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约播放的数据库操作类
 */
class ContentSubscribeDataBaseAdapter implements IFoneDatabase{
	private static final String TAG = ContentSubscribeDataBaseAdapter.class.getSimpleName();

	/**
	 * Created eagerly when the class loads, so every getInstance call hands back this same object
	 * and its template.
	 */
	private static final ContentSubscribeDataBaseAdapter mInstance = new ContentSubscribeDataBaseAdapter();
	/**
	 * Comes from OperateDataBaseTemplate.getInstance, so it is shared with any other code using
	 * that template, and every method here opens and closes it around its own work.
	 */
	private OperateDataBaseTemplate mGeneralDataBaseTemplate = null;

	private ContentSubscribeDataBaseAdapter() {
		mGeneralDataBaseTemplate = OperateDataBaseTemplate.getInstance();

	}

	/**
	 * {@link ContentSubscribeDataBaseAdapter}的实例化方法
	 * 
	 * @return
	 */
	static ContentSubscribeDataBaseAdapter getInstance() {
		return mInstance;
	}

	/**
	 * 向播放内容预约表db里插入一条数据
	 * 
	 * @param contentSubscribe
	 *            存放有数据的ContentSubscribe bean
	 * @return 如果操作数据库成功，则返回新插入数据的索引，失败返回-1
	 */
	public int addContentSubscribe(ContentSubscribe contentSubscribe) {
		// The template is opened inside the try, so the finally close runs on every path,
		// including the early return of the row id.
		try {
			mGeneralDataBaseTemplate.open();
			// The column names match those read back in getContentSubscribe; content_subscribe_id
			// is not put here, so its value is left to the table.
			ContentValues values = new ContentValues();
			values.put("content_subscribe_name", contentSubscribe.getContentSubscribeName());
			values.put("content_subscribe_url", contentSubscribe.getContentSubscribeUrl());
			values.put("content_subscribe_time", contentSubscribe.getContentSubscribeTime());
			values.put("content_subscribe_program_id", contentSubscribe.getContentSubscribeProgramId());
			values.put("content_subscribe_type", contentSubscribe.getContentSubscribeType());
			values.put("content_subscribe_state", contentSubscribe.getContentSubscribeState());

			long resultId = mGeneralDataBaseTemplate.insert("tb_content_subscribe", null, values);
			// The long row id from insert is narrowed to int before it is returned.
			return (int) resultId;
		} catch (Exception e) {
			e.printStackTrace();
			L.v(TAG, e.getMessage());
		} finally {
			mGeneralDataBaseTemplate.close();
		}
		// Reached only when the try block threw, because the try returns on success.
		return -1;
	}


	/**
	 * 根据ID从播放内容预约表db里查询一条数据
	 * @param id 数据Id
	 * @return 返回一个{@link ContentSubscribe}bean，存放有从db里查询出来的数据。
	 */
	public ContentSubscribe getContentSubscribeById(int id) {
		L.v(TAG, "getContentSubscribeById", "start");
		// Stays null when no row matches or the query fails.
		ContentSubscribe contentSubscribe = null;
		Cursor cursor = null;
		StringBuilder sqlString = new StringBuilder();
		sqlString.append("select * from ").append("tb_content_subscribe");
		// The int id is appended unquoted, which is valid SQL for a numeric comparison.
		sqlString.append(" where ").append("content_subscribe_id").append("=").append(id);
		try {
			mGeneralDataBaseTemplate.open();
			cursor = mGeneralDataBaseTemplate.select(sqlString.toString());
			if (cursor != null) {
				// If several rows share the id, each one overwrites the last, so the final row
				// read is returned.
				while (cursor.moveToNext()) {
					contentSubscribe = getContentSubscribe(cursor);
				}
			}


		}  catch (Exception e) {
			e.printStackTrace();
			L.e(TAG, "getContentSubscribeById", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mGeneralDataBaseTemplate.close();
		}
		return contentSubscribe;
	}

	/**
	 * 获取最近一条预约播放数据(包括直播和点播)
	 * @return 返回一个{@link ContentSubscribe}bean，存放有从db里查询出来的数据。
	 */
	public ContentSubscribe getNearestContentSubscribe() {
		L.v(TAG, "getNearestContentSubscribe", "start");
		ContentSubscribe contentSubscribe = null;
		Cursor cursor = null;
		StringBuilder sqlString = new StringBuilder();
		sqlString.append("select * from ").append("tb_content_subscribe");
		// AND binds tighter than OR: live rows (type 0, stored with state 0) match in any state,
		// non-live rows (type 1) only while subscribed (state 2).
		sqlString.append(" where ").append("content_subscribe_type").append("=").append(0);
		sqlString.append(" or ").append("content_subscribe_type").append("=").append(1);
		sqlString.append(" and ").append("content_subscribe_state").append("=").append(2);
		// Ascending time with limit 1 keeps only the earliest matching row; with times 500, 300
		// and 900 the row at 300 is returned.
		sqlString.append(" order by ").append("content_subscribe_time").append(" asc limit 1 offset 0");

		try {
			mGeneralDataBaseTemplate.open();
			cursor = mGeneralDataBaseTemplate.select(sqlString.toString());
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Limit 1 means this loop runs at most once.
					contentSubscribe = getContentSubscribe(cursor);
				}
			}


		}  catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mGeneralDataBaseTemplate.close();
		}
		// Null when no row matches or when the query throws, since the catch above does nothing.
		return contentSubscribe;
	}

	/**
	 * 根据名称和时间从播放内容预约表db里查询一条数据
	 * @param name 节目名称
	 * @param time 播放时间
	 * @return 返回一个{@link ContentSubscribe}bean，存放有从db里查询出来的数据。
	 */
	public ContentSubscribe getContentSubscribeByNameAndTime(String name, long time) {
		L.v(TAG, "getContentSubscribeByNameAndTime", "start");
		ContentSubscribe contentSubscribe = null;
		Cursor cursor = null;
		StringBuilder sqlString = new StringBuilder();
		// A null name still goes through append, which writes the four letters null, so the query
		// then looks for that literal text.
		sqlString.append("select * from ").append("tb_content_subscribe");
		// 单引号转义，避免名称中的引号破坏SQL语句
		sqlString.append(" where ").append("content_subscribe_name").append("='")
				.append(name == null ? null : name.replace("'", "''")).append("'");
		// The time must equal the stored value exactly; a time one unit off finds nothing.
		sqlString.append(" and ").append("content_subscribe_time").append("=").append(time);
		try {
			mGeneralDataBaseTemplate.open();
			cursor = mGeneralDataBaseTemplate.select(sqlString.toString());
			if (cursor != null) {
				while (cursor.moveToNext()) {
					contentSubscribe = getContentSubscribe(cursor);
				}
			}


		}  catch (Exception e) {
			e.printStackTrace();
			L.e(TAG, "getContentSubscribeByNameAndTime", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mGeneralDataBaseTemplate.close();
		}
		return contentSubscribe;
	}

	/**
	 * 从播放内容预约表db里查询所有数据
	 * @return 返回一个list，存放有{@link ContentSubscribe}bean。
	 */
	public List<ContentSubscribe> getContentSubscribeList() {
		L.v(TAG, "getContentSubscribeList", "start");
		// Returned as null when the cursor is null or the query throws before the list is made; an
		// empty table gives an empty list instead.
		List<ContentSubscribe> list = null;
		Cursor cursor = null;
		StringBuilder sqlString = new StringBuilder();
		sqlString.append("select * from ").append("tb_content_subscribe");
		try {
			mGeneralDataBaseTemplate.open();
			cursor = mGeneralDataBaseTemplate.select(sqlString.toString());
			if (cursor != null) {
				// If a row throws while being read, the catch is taken and the list is returned
				// holding only the rows read before it.
				list = new ArrayList<ContentSubscribe>();
				while (cursor.moveToNext()) {
					ContentSubscribe contentSubscribe = getContentSubscribe(cursor);
					list.add(contentSubscribe);
				}
			}
		}  catch (Exception e) {
			e.printStackTrace();
			L.e(TAG, "getContentSubscribeList", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mGeneralDataBaseTemplate.close();
		}
		return list;
	}

	/**
	 * 根据节目类型从播放内容预约表db里查询所有数据
	 * @param contentSubscribeType 节目类型
	 * @return  返回一个list，存放有{@link ContentSubscribe}bean。
	 */
	public List<ContentSubscribe> getContentSubscribeList(int contentSubscribeType) {
		L.v(TAG, "getContentSubscribeList", "start contentSubscribeType=" + contentSubscribeType);
		List<ContentSubscribe> list = null;
		Cursor cursor = null;
		StringBuilder sqlString = new StringBuilder();
		sqlString.append("select * from ").append("tb_content_subscribe");
		// Only rows whose content_subscribe_type equals the argument are listed; a type with no
		// rows gives an empty list.
		sqlString.append(" where ").append("content_subscribe_type").append("=").append(contentSubscribeType);
		try {
			mGeneralDataBaseTemplate.open();
			cursor = mGeneralDataBaseTemplate.select(sqlString.toString());
			if (cursor != null) {
				list = new ArrayList<ContentSubscribe>();
				while (cursor.moveToNext()) {
					ContentSubscribe contentSubscribe = getContentSubscribe(cursor);
					list.add(contentSubscribe);
				}
			}
		}  catch (Exception e) {
			e.printStackTrace();
			L.e(TAG, "getContentSubscribeList", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			mGeneralDataBaseTemplate.close();
		}
		return list;
	}

	/**
	 * 根据索引值删除一条数据
	 * @param index 数据Id
	 * @return 如果删除成功，则返回1，失败返回-1。
	 */
	public int deleteContentSubscribeById(int index) {
		L.v(TAG, "deleteContentSubscribeById", "start");
		try {
			StringBuilder where = new StringBuilder();
			where.append("delete from ").append("tb_content_subscribe");
			where.append(" where ");
			where.append("content_subscribe_id").append("=");
			where.append(index);
			mGeneralDataBaseTemplate.open();
			// The whole delete statement is passed as one string, and the row count is not
			// checked.
			mGeneralDataBaseTemplate.delete(where.toString());
			// 1 means only that no exception was thrown, so an id that matches no row also returns
			// 1.
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			L.e(TAG, "deleteContentSubscribeById", e.getMessage());
			return -1;
		} finally {
			mGeneralDataBaseTemplate.close();
		}
	}

	/**
	 * 删除播放时间早于指定时间的数据
	 * @param time 播放时间
	 * @return 如果删除成功，则返回1，失败返回-1。
	 */
	public int deleteContentSubscribeByTime(long time) {
		L.v(TAG, "deleteContentSubscribeByTime", "start");
		try {
			// The comparison is strictly less than, so with time 1000 a row at 999 is deleted and
			// a row at exactly 1000 stays.
			StringBuilder where = new StringBuilder();
			where.append("delete from ").append("tb_content_subscribe");
			where.append(" where ");
			where.append("content_subscribe_time").append("<");
			where.append(time);
			mGeneralDataBaseTemplate.open();
			mGeneralDataBaseTemplate.delete(where.toString());
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			L.e(TAG, "deleteContentSubscribeByTime", e.getMessage());
			return -1;
		} finally {
			mGeneralDataBaseTemplate.close();
		}
	}

	/**
	 * 根据节目的id删除一条数据
	 * @param id 节目id
	 * @return 如果删除成功，则返回1，失败返回-1。
	 */
	public int deleteContentSubscribeByProgramId(String id) {

		L.v(TAG, "deleteContentSubscribeByProgramId", "start");
		try {
			StringBuilder whereClause = new StringBuilder();
			whereClause.append("content_subscribe_program_id").append("=");
			whereClause.append("?");
			mGeneralDataBaseTemplate.open();
			// The program id is bound as an argument for the placeholder instead of being spliced
			// into the text, so quotes in the id need no escaping.
			mGeneralDataBaseTemplate.delete("tb_content_subscribe", whereClause.toString(), new String[] { id });
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			L.e(TAG, "deleteContentSubscribeByProgramId", e.getMessage());
			return -1;
		} finally {
			mGeneralDataBaseTemplate.close();
		}
	}

	/**
	 * 根据节目的id更新一条数据
	 * @param contentSubscribe 要更新的数据
	 * @return 如果更新成功，则返回1，失败返回-1。
	 */
	public int updateContentSubscribe(ContentSubscribe contentSubscribe) {
		// The argument is dereferenced here, outside the try, so a null argument throws
		// NullPointerException out of the method instead of returning -1.
		L.v(TAG, "updateContentSubscribe", "start programId=" + contentSubscribe.getContentSubscribeProgramId() + " subscribeState=" +
				contentSubscribe.getContentSubscribeState());
		int ret = -1;
		try {
			mGeneralDataBaseTemplate.open();
			// The program id is not put into the values because it is the match key, and
			// content_subscribe_id is left unchanged.
			ContentValues cv = new ContentValues();
			cv.put("content_subscribe_name", contentSubscribe.getContentSubscribeName());
			cv.put("content_subscribe_url", contentSubscribe.getContentSubscribeUrl());
			cv.put("content_subscribe_time", contentSubscribe.getContentSubscribeTime());
			cv.put("content_subscribe_type", contentSubscribe.getContentSubscribeType());
			cv.put("content_subscribe_state", contentSubscribe.getContentSubscribeState());
			StringBuilder whereClause = new StringBuilder();
			whereClause.append("content_subscribe_program_id").append("=");
			whereClause.append("?");
			// Every row that shares the program id gets the same new values, so num can be greater
			// than 1.
			int num = mGeneralDataBaseTemplate.update("tb_content_subscribe", cv, whereClause.toString(), 
					new String[]{contentSubscribe.getContentSubscribeProgramId()});
			if(num > 0){
				ret = 1;
			}else{
				ret = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			L.e(TAG, "updateContentSubscribe", e.getMessage());
			// ret is still -1 here because it is set only after update returns.
			return ret;
		} finally {
			mGeneralDataBaseTemplate.close();
		}
		return ret;
	}

	/**
	 * 从Cursor中获取信息封装到ContentSubscribe对象中
	 * @param cursor
	 * @return 
	 */
	public ContentSubscribe getContentSubscribe(Cursor cursor) {
		// The reader methods call this once per row of a select * query, so every column named
		// below is present in that cursor.
		ContentSubscribe contentSubscribe = new ContentSubscribe();
		contentSubscribe.setContentSubscribeId(cursor.getInt(cursor.getColumnIndex("content_subscribe_id")));
		contentSubscribe.setContentSubscribeName(cursor.getString(cursor.getColumnIndex("content_subscribe_name")));
		contentSubscribe.setContentSubscribeUrl(cursor.getString(cursor.getColumnIndex("content_subscribe_url")));
		contentSubscribe.setContentSubscribeTime(cursor.getLong(cursor.getColumnIndex("content_subscribe_time")));
		contentSubscribe.setContentSubscribeProgramId(cursor.getString(cursor.getColumnIndex("content_subscribe_program_id")));
		contentSubscribe.setContentSubscribeType(cursor.getInt(cursor.getColumnIndex("content_subscribe_type")));
		contentSubscribe.setContentSubscribeState(cursor.getInt(cursor.getColumnIndex("content_subscribe_state")));
		return contentSubscribe;
	}

}
