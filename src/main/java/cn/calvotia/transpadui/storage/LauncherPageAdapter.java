/*
 * Keeps launcher pages in the "tb_launcher_page" table through one shared OperateDataBaseTemplate,
 * with add, list and delete operations. Each method opens the template, does one operation and
 * closes it in a finally block, so no connection stays open between calls. Exceptions are caught,
 * printed and logged rather than thrown, and callers get -1 or null instead. A single eagerly
 * built instance is reached through getInstance.
 */
package cn.calvotia.transpadui.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.calvotia.transpadui.entity.Page;
import cn.calvotia.transpadui.util.L;
import cn.drarorix.core.lib.store.IFoneDatabase;
import cn.drarorix.core.lib.store.OperateDataBaseTemplate;

import java.util.ArrayList;

public class LauncherPageAdapter implements IFoneDatabase{

    private static final String TAG = LauncherPageAdapter.class.getSimpleName();

    private OperateDataBaseTemplate mGeneralDataBaseTemplate = null;

    /**
     * Built when the class loads; the private constructor prevents any other instance.
     */
    private static final LauncherPageAdapter mInstance = new LauncherPageAdapter();

    private static Context sContext = null;

    private LauncherPageAdapter() {
        mGeneralDataBaseTemplate =  OperateDataBaseTemplate.getInstance();
    }

    static LauncherPageAdapter getInstance() {
        return mInstance;
    }

    static void init(Context context) {
        sContext = context;
    }

	public int addPage(Page page) {
		int result = -1;
		try {
            mGeneralDataBaseTemplate.open();
            ContentValues values = new ContentValues();
            values.put("launcher_page_name", page.getName());
            final long rowId = mGeneralDataBaseTemplate.insert("tb_launcher_page", null, values);
            // Only a positive row id counts as success and is cast to int, so a rowId of 5 returns
            // 5 while 0 or -1 returns -1.
            result = (rowId > 0) ? (int)rowId : -1;
        } catch (Exception e) {
            e.printStackTrace();
            L.v(TAG, e.getMessage( ));
        } finally {
            mGeneralDataBaseTemplate.close( );
        }
        return result;
	}

	public ArrayList<Page> getPageList() {
		Cursor cursor = null;
        StringBuilder sql = new StringBuilder("select * from ");
        sql.append("tb_launcher_page");

        ArrayList<Page> pageList = null;
        try {
            mGeneralDataBaseTemplate.open();
            cursor = mGeneralDataBaseTemplate.select(sql.toString());
            // Returning here still runs the finally block, so the template is closed.
            if (cursor == null)
                return null;

            pageList = new ArrayList<Page>( );
            while (cursor.moveToNext()) {
            	Page page = new Page( );
                // Only the id column is read back, so the name and any other fields stay unset on
                // each Page.
                int pageIdColumn = cursor.getColumnIndex("launcher_page_id");
                page.setId(cursor.getInt(pageIdColumn));
                pageList.add(page);
            }
        } catch (Exception e) {
            // On failure, null is returned, as for a null cursor
            e.printStackTrace();
            L.v(TAG, e.getMessage());
            pageList = null;
        } finally {
            if(cursor != null) cursor.close();
            mGeneralDataBaseTemplate.close( );
        }
        return pageList;
	}

	public int deletePage(int id) {
        // Stays 1 even when no row has this id, because the delete count is not checked; only an
        // exception gives -1.
        int result = 1;
		try {
            mGeneralDataBaseTemplate.open();
            StringBuilder whereClause = new StringBuilder();
            whereClause.append("launcher_page_id");
            whereClause.append("=?");

            // The id is bound as a string argument, so 7 becomes "7" for the "?" placeholder.
            mGeneralDataBaseTemplate.delete("tb_launcher_page", whereClause.toString(), new String[]{id+""});
        } catch (Exception e) {
            e.printStackTrace();
            L.v(TAG, e.getMessage());
            result = -1;
        } finally {
            mGeneralDataBaseTemplate.close();
        }

        return result;
	}

}
