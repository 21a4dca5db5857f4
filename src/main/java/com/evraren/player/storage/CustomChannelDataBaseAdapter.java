/*
 * Keeps the custom channel list in the table tb_custom_channel through the shared
 * OperateDataBaseTemplate, either writing a whole list or reading all rows back. A write clears
 * the table and then inserts each item, so the stored set is always the last list written, and it
 * runs under a lock on TAG. The read maps each row into a CustomChannel, with a null list when the
 * query fails. Both methods open the template and close it in a finally block.
 */
package com.evraren.player.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.evraren.player.entity.CustomChannel;
import com.evraren.player.util.L;

import java.util.ArrayList;
import java.util.List;

class CustomChannelDataBaseAdapter implements IFoneDatabase {
	private static final String TAG = CustomChannelDataBaseAdapter.class.getSimpleName();

	/**
	 * Created when the class loads, and getInstance always returns this one object.
	 */
	private static final CustomChannelDataBaseAdapter mInstance = new CustomChannelDataBaseAdapter();

	private OperateDataBaseTemplate mGeneralDataBaseTemplate = null;

	private CustomChannelDataBaseAdapter() {
		mGeneralDataBaseTemplate = OperateDataBaseTemplate.getInstance();
	}

	static CustomChannelDataBaseAdapter getInstance() {
		return mInstance;
	}

    /**
     * 插入频道分类信息
     *
     * @param list 存放有数据的CustomChannelList
     * @return 如果插入成功，则返回1，否则返回-1
     */
    public int addCustomChannelList(List<CustomChannel> list) {
        int resultLine = -1;
        // The lock is the static TAG string, so writes through this method run one at a time;
        // getCustomChannelList does not take the lock.
        synchronized (TAG) {
            try {
                mGeneralDataBaseTemplate.open();
                // Passes no where clause or arguments, so every existing row is the target before
                // the new list is written.
                mGeneralDataBaseTemplate.delete("tb_custom_channel", null, null);
                // Holds only the result of the last insert, so the return value reflects that row
                // alone; an empty list leaves it 0 and returns -1 even though the table was just
                // cleared.
                long reslut = 0;
                for (CustomChannel bean : list) {
                    ContentValues values = new ContentValues();
                    values.put("custom_channel_id", bean.getCustomChannelId());
                    values.put("custom_channel_name", bean.getCustomChannelName());
                    values.put("custom_channel_type", bean.getCustomChannelType());
                    values.put("custom_channel_url", bean.getCustomChannelUrl());
                    values.put("custom_channel_is_custom", bean.getCustomChannelIsCustom());
                    values.put("custom_channel_is_show", bean.getCustomChannelIsShow());
                    values.put("custom_channel_is_new", bean.getCustomChannelIsNew());
                    reslut = mGeneralDataBaseTemplate.insert("tb_custom_channel", null, values);
                }
                if (reslut > 0) {
                    resultLine = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                L.v(TAG, e.getMessage());
            } finally {
                mGeneralDataBaseTemplate.close();
            }
        }
        return resultLine;
    }

    /**
     * 从db里查询所有频道信息
     *
     * @return 存放有从db里查询出来的CustomChannel的List
     */
    public List<CustomChannel> getCustomChannelList() {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append("tb_custom_channel");
        // Stays null when the cursor is null or the query throws before the list is created; an
        // empty table gives an empty list.
        List<CustomChannel> list = null;
        Cursor cursor = null;
        try {
            mGeneralDataBaseTemplate.open();
            cursor = mGeneralDataBaseTemplate.select(sb.toString());
            if (cursor != null) {
                list = new ArrayList<CustomChannel>();
                while (cursor.moveToNext()) {
                    CustomChannel bean = new CustomChannel();
                    // The row key _id goes into setId, apart from custom_channel_id, which is read
                    // as a string like every other column.
                    bean.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    bean.setCustomChannelId(cursor.getString(cursor.getColumnIndex("custom_channel_id")));
                    bean.setCustomChannelName(cursor.getString(cursor.getColumnIndex("custom_channel_name")));
                    bean.setCustomChannelType(cursor.getString(cursor.getColumnIndex("custom_channel_type")));
                    bean.setCustomChannelUrl(cursor.getString(cursor.getColumnIndex("custom_channel_url")));
                    bean.setCustomChannelIsCustom(cursor.getString(cursor.getColumnIndex("custom_channel_is_custom")));
                    bean.setCustomChannelIsShow(cursor.getString(cursor.getColumnIndex("custom_channel_is_show")));
                    bean.setCustomChannelIsNew(cursor.getString(cursor.getColumnIndex("custom_channel_is_new")));
                    list.add(bean);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The error is logged and any rows read before it are still returned in the list.
            L.v(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mGeneralDataBaseTemplate.close();
        }
        return list;
    }


}
