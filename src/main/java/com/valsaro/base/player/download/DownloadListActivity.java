/*
 * Screen that lists download tasks in two tabs, not completed and completed, and drives them
 * through a shared download manager. onCreate builds a fixed list of sample tasks, binds the
 * views, registers the state and list-change listeners with the manager, loads the not-completed
 * tasks and shows that tab. Button clicks go to DownloadListClickListener, which reads this
 * activity's fields and calls its package-private methods. Both task lists are held as fields and
 * handed to the adapters, so changing entries here and then calling refreshUI is how the visible
 * list changes. The delete button's own text doubles as the edit-mode flag.
 */
package com.valsaro.base.player.download;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evraren.player.R;
import com.valsaro.sdk.download.DownloadInfo;
import com.valsaro.sdk.download.IDownloadStateListener;
import com.valsaro.sdk.download.IListChangedListener;
import com.valsaro.sdk.download.SohuDownloadManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadListActivity extends Activity {

    SohuDownloadManager mDownloadManager;
    List<DownloadInfo> mDownloadList;
    /**
     * Completed tasks; stays null until getAllCompletedTask or showCompView first loads it, so
     * removal code must tolerate null.
     */
    List<DownloadInfo> mCompList;
    ListView mDownloadListView;
    private Button mNotComButton;
    private Button mComButton;
    NotCompletedListAdapter mNotCompletedAdapter;
    CompletedListAdapter mCompletedAdapter;
    Button mDeleteTaskButton;

    private Button mAddTaskButton;
    private ListView mCompletedListView;
    TextView mSdSizeView;
    LinearLayout mOperatorLayout;
    private Button mCheckAllButton;
    private Button mDeleteButton;

    private List<DownloadInfo> mTestInfoList = null;
    /**
     * Index of the next sample task that startDownload will queue; it only grows, so each sample
     * is queued at most once per activity instance.
     */
    private int mCurrPostion = 0;

    long mCurrentPlaySid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_live);

        // Order matters: the views must exist before showNoCompView touches them, and the manager
        // must be set up so mDownloadList is non-null and updateSdcardSize can query storage.
        createTestData();
        initView();
        initDownloadManger();

        showNoCompView();
        updateSdcardSize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager comes from getInstance and both listeners are built with this activity, so
        // they are removed here to stop callbacks into a destroyed screen.
        mDownloadManager.deleteDownloadListener(mStateListener);
        mDownloadManager.deleteListChangedListener(mListListener);
    }

    /**
     * Builds six fixed sample tasks under the same app key; the second one has no save file name
     * set.
     */
    private void createTestData() {
        mTestInfoList = new ArrayList<DownloadInfo>();

        DownloadInfo info = new DownloadInfo("YOUR_APP_KEY", "http://data.vod.example/?new=/52/220/2I5ldV34OL3FWaALq1WjF7.mp4&ch=v&cateCode=106;106105;106113&plat=6");
        info.setSaveFileName("2I5ldV34OL3FWaALq1WjF7.mp4");
        info.setTitle("测试的电影");
        mTestInfoList.add(info);

        info = new DownloadInfo("YOUR_APP_KEY", "http://data.vod.example/?new=/187/119/tYuMhcHV8808XorVcEkFF2.mp4&ch=tv&cateCode=100;100102;100103;100106;100108&plat=6");
        info.setTitle("十二怒汉");
        mTestInfoList.add(info);

        info = new DownloadInfo("YOUR_APP_KEY", "http://data.vod.example/?new=/62/163/PNQJmoK4lQWuQQAo7RH9r4.mp4&ch=tv&cateCode=101;101104;101107;101112&plat=6");
        info.setSaveFileName("PNQJmoK4lQWuQQAo7RH9r4.mp4");
        info.setTitle("花非花第一集");
        mTestInfoList.add(info);

        info = new DownloadInfo("YOUR_APP_KEY", "http://data.vod.example/?new=/238/188/dksB7oauU0JLijvUJ6D0q.mp4&ch=tv&cateCode=101;101104;101107;101112&plat=6");
        info.setSaveFileName("dksB7oauU0JLijvUJ6D0q.mp4");
        info.setTitle("花非花第二集");
        mTestInfoList.add(info);

        info = new DownloadInfo("YOUR_APP_KEY", "http://data.vod.example/?new=/87/125/rcoCp0O6MeG7SopHZ5yNT2.mp4&ch=tv&cateCode=100;100106;100108&plat=6");
        info.setSaveFileName("rcoCp0O6MeG7SopHZ5yNT2.mp4");
        info.setTitle("激战，独家纪录片");
        mTestInfoList.add(info);

        info = new DownloadInfo("YOUR_APP_KEY", "http://data.vod.example/?new=/187/119/tYuMhcHV8808XorVcEkFF2.mp4&ch=tv&cateCode=100;100102;100103;100106;100108&plat=6");
        info.setSaveFileName("tYuMhcHV8808XorVcEkFF2.mp4");
        info.setTitle("变身超人");
        mTestInfoList.add(info);
    }

    private void initDownloadManger() {
        mDownloadManager = SohuDownloadManager.getInstance(this, "YOUR_APP_KEY");
        mDownloadManager.addDownloadListener(mStateListener);
        mDownloadManager.addListChangedListener(mListListener);
        // Only not-completed tasks are loaded up front; a null result becomes an empty list so
        // adapters and size checks can rely on having a list.
        mDownloadList = mDownloadManager.getAllNotCompletedTask();
        if (mDownloadList == null) {
            mDownloadList = new ArrayList<DownloadInfo>();
        }
    }

    private void initView() {
        // The add button queues the next sample task; the check-all and delete buttons act on the
        // edit-mode selection.
        mAddTaskButton = (Button) findViewById(R.string.clear_history_words);
        mAddTaskButton.setOnClickListener(mClickListener);

        mDeleteTaskButton = (Button) findViewById(R.string.check_update);
        mDeleteTaskButton.setOnClickListener(mClickListener);

        mNotComButton = (Button) findViewById(R.string.collection_cancel_all_text);
        mComButton = (Button) findViewById(R.string.collection_cannot_get_data_text);

        mNotComButton.setOnClickListener(mClickListener);
        mComButton.setOnClickListener(mClickListener);

        mDownloadListView = (ListView) findViewById(R.string.collection_fail_to_delete_cloud_data_text);
        mDownloadListView.setOnItemClickListener(new NotCompletedItemClickListener(this));
        mCompletedListView = (ListView) findViewById(R.string.collection_have_no_added_collection_text);
        mCompletedListView.setOnItemClickListener(new CompletedItemClickListener(this));

        mSdSizeView = (TextView) findViewById(R.string.collection_no_data_tip_text1);
        mOperatorLayout = (LinearLayout) findViewById(R.string.collection_no_data_tip_text2);

        mCheckAllButton = (Button) findViewById(R.string.collection_select_all_text);
        mDeleteButton = (Button) findViewById(R.string.collection_title_right_cancel_text);
        mCheckAllButton.setOnClickListener(mClickListener);
        mDeleteButton.setOnClickListener(mClickListener);
    }

    /**
     * Field initializers run before onCreate, so both listeners already exist when
     * initDownloadManger registers them.
     */
    private final IListChangedListener mListListener = new DownloadListChangeListener(this);

    private final IDownloadStateListener mStateListener = new DownloadStateListener(this);

    View.OnClickListener mClickListener = new DownloadListClickListener(this);

    /**
     * Linear search for the bundle whose extra_vid equals vid. It returns 0 both for a match at
     * index 0 and when nothing matches, so callers cannot tell those apart. Example: vids [7, 9]
     * give 1 for vid 9 and 0 for vid 4.
     */
    final int getPosition(long vid, ArrayList<Bundle> bundles) {
        for (int i = 0; i < bundles.size(); i++) {
            Bundle bundle = bundles.get(i);
            if (bundle.getLong("extra_vid", 0L) == vid)
            {
                return i;
            }
        }
        return 0;
    }

    /**
     * Queues the sample task at mCurrPostion and advances the index; with six samples, the seventh
     * call finds no entry and only shows a toast.
     */
    final void startDownload() {
        DownloadInfo info = getInfo(mCurrPostion);
        if (info == null) {
            Toast.makeText(this, "已经没有更多的测试数据", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mDownloadManager.addDownloadTask(info);
            mCurrPostion++;
        }
    }

    private DownloadInfo getInfo(int position) {
        // The bounds check covers negative and past-end positions, returning null instead of
        // throwing.
        if (mTestInfoList != null && mTestInfoList.size() > position && position >= 0) {
            return mTestInfoList.get(position);
        }
        return null;
    }

    /** * 更新内部储存空间信息 */
    private void updateSdcardSize() {
        // Reads the storage figure with a null argument and formats it into the size label; the
        // label update is skipped if the view was not bound.
        int i = mDownloadManager.readStorageSize(null);
        if (this.mSdSizeView != null) {
            this.mSdSizeView.setText(getString(
                    R.color.letv_color_fff6f6f6, i));
        }
    }

    /**
     * Maps a download error code to its message text. Codes 5, 6 and 8 share one message; 9, 0 and
     * any code not listed give null.
     */
    final String getDownloadErrorInfo(int errorCode) {
        String errorInfo = null;
        switch (errorCode) {
            case 1:
                errorInfo = getString(
                        R.color.login_third_text_color);
                break;
            case 2:
                errorInfo = getString(R.color.login_userlist_item_pressed);
                break;
            case 3:
                errorInfo = getString(
                        R.color.login_userlist_text_color);
                break;
            case 4:
                errorInfo = getString(R.color.login_username_color);
                break;
            case 5:
            case 6:
            case 8:
                errorInfo = getString(R.color.main_blue);
                break;
            case 7:
            	errorInfo = getString(R.color.main_bottom_background_color) ;
            	break;
            case 10:
                errorInfo = getString(
                        R.color.main_bottom_text_clicked_color);
                break;
            case 11:
                errorInfo = getString(
                        R.color.main_bottom_text_unclick_color);
                break;
            case 12:
                errorInfo = getString(
                        R.color.main_darkgray);
                break;
        }
        return errorInfo;
    }

    /**
     * Same lookup for errors raised when adding a task; only codes 2 to 5 have text, and anything
     * else gives null.
     */
    final String getAddErrorInfo(int errorCode) {
        String errorInfo = null;
        switch (errorCode) {
            case 2:
                errorInfo = getString(
                        R.color.local_pager_title_bg_color);
                break;
            case 3:
                errorInfo = getString(
                        R.color.local_private_bg_color);
                break;
            case 4:
                errorInfo = getString(
                        R.color.local_private_bottom_color);
                break;
            case 5:
                errorInfo = getString(
                        R.color.local_private_divider_color);
                break;
        }
        return errorInfo;
    }

    /**
     * Judges only the not-completed list, even when the completed tab is showing.
     */
    final void setDeleteButtonVisibility() {
        if (mDownloadList != null && mDownloadList.size() > 0) {
            mDeleteTaskButton.setVisibility(View.VISIBLE);
        } else {
            mDeleteTaskButton.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles edit mode, using the delete button's current text as the state. With the idle label
     * it enters edit mode, unless the list is empty; with any other text it leaves edit mode and
     * clears all check marks. Setting the edit-mode label before calling this therefore always
     * ends in normal mode.
     */
    final void deleteClick(List<DownloadInfo> dList, BaseDownloadListAdapter baseAdapter) {
        if (mDeleteTaskButton.getText().equals(getResources().getString(R.color.letv_color_ffe6e6e6))) {
            // An empty list keeps normal mode, since there is nothing to select.
            if (dList == null || dList.size() == 0) {
                return;
            }

            baseAdapter.setShowEdit(true);
            mDeleteTaskButton.setText(getResources().getString(R.color.letv_color_ffeaeaea));
            // In edit mode the storage label is swapped for the operator layout; the else branch
            // swaps them back.
            mSdSizeView.setVisibility(View.GONE);
            mOperatorLayout.setVisibility(View.VISIBLE);
        } else {
            baseAdapter.clearAllCheckState();
            mDeleteTaskButton.setText(getResources().getString(R.color.letv_color_ffe6e6e6));
            mSdSizeView.setVisibility(View.VISIBLE);
            mOperatorLayout.setVisibility(View.GONE);
        }
    }

    /** * 在列表中修改下载状态 */
    final void changeStateInfo(List<DownloadInfo> list, DownloadInfo info) {
        // An entry matches on both app key and task id. State, sizes, progress and sid are copied
        // onto the object already in the list, so the adapter sees the update, and only the first
        // match is changed.
        if (list != null && info != null) {
            for (DownloadInfo item : list) {
                if (item.getAppKey().equals(info.getAppKey()) && item.getTaskId() == info.getTaskId()) {
                    item.setDownloadState(info.getDownloadState());
                    item.setDownloadedSize(info.getDownloadedSize());
                    item.setTotalFileSize(info.getTotalFileSize());
                    item.setmProgress(info.getmProgress());
                    item.setSid(info.getSid());
                    return;
                }
            }
        }
    }

    final void refreshUI() {
        // Only the visible list's adapter is notified; the hidden one is rebound by setAdapter
        // when its tab is shown again. The delete button and storage size are refreshed only on
        // the not-completed tab.
        if (mDownloadListView.getVisibility() == View.VISIBLE) {
            mNotCompletedAdapter.notifyDataSetChanged();
            setDeleteButtonVisibility();
            updateSdcardSize();
        } else {
            mCompletedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes the task ids reported as deleted, looks each one up in the not-completed list and then
     * in the completed list, and removes the found entries from both lists before redrawing. An id
     * found in neither list adds null, which removes nothing unless a list holds null entries.
     */
    final void onRemoveSuccess(List<Long> successList) {
        if (successList != null) {
            List<DownloadInfo> deleteList = new ArrayList<DownloadInfo>();
            for (long taskId : successList) {
                DownloadInfo info = getDownloadTaskInfoById(taskId, mDownloadList);
                if (info == null) {
                    info = getDownloadTaskInfoById(taskId, mCompList);
                }
                deleteList.add(info);
            }

            removeAll(mDownloadList, deleteList);
            removeAll(mCompList, deleteList);
            refreshUI();
        }
    }

    private void removeAll(List<DownloadInfo> list, List<DownloadInfo> delList) {
        // The completed list is skipped while it has not been loaded yet.
        if (list != null) {
            list.removeAll(delList);
        }
    }

    /**
     * Loads completed tasks from the manager only once; later calls return the same cached list,
     * which the completed adapter also holds, so removals through mCompList show in that tab.
     */
    final List<DownloadInfo> getAllCompletedTask() {
        if (mCompList == null) {
            mCompList = mDownloadManager.getAllCompletedTask();
            if (mCompList == null) {
                mCompList = new ArrayList<DownloadInfo>();
            }
        }
        return mCompList;
    }

    /**
     * Matches by task id only, unlike changeStateInfo and removeTask, which also compare the app
     * key.
     */
    private DownloadInfo getDownloadTaskInfoById(long taskId, List<DownloadInfo> list) {
        if (list != null) {
            for (DownloadInfo item : list) {
                if (item.getTaskId() == taskId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Switches to the completed tab, loading its list and creating its adapter on first use.
     */
    final void showCompView() {
        mDownloadListView.setVisibility(View.GONE);
        mCompletedListView.setVisibility(View.VISIBLE);

        setDeleteButtonVisibility();

        mNotComButton.setTextColor(Color.BLACK);
        mComButton.setTextColor(Color.RED);

        if (mCompList == null) {
            mCompList = getAllCompletedTask();
        }

        if (mCompletedAdapter == null) {
            mCompletedAdapter = new CompletedListAdapter(this);
            mCompletedAdapter.setDownloadList(mCompList);
        }
        // setDeleteButtonVisibility above judged the not-completed list; this line shows the
        // button when completed tasks exist but never hides it.
        if (mCompList.size() > 0) {
            mDeleteTaskButton.setVisibility(View.VISIBLE);
        }
        mCompletedListView.setAdapter(mCompletedAdapter);

        // Setting the edit-mode label and then clicking runs deleteClick's leave branch, so
        // switching tabs always drops edit mode and clears that adapter's check marks.
        mDeleteTaskButton.setText(getString(R.color.letv_color_ffeaeaea));
        mDeleteTaskButton.performClick();
    }

    final void showNoCompView() {
        mDownloadListView.setVisibility(View.VISIBLE);
        mCompletedListView.setVisibility(View.GONE);

        setDeleteButtonVisibility();

        mNotComButton.setTextColor(Color.RED);
        mComButton.setTextColor(Color.BLACK);

        // The adapter is created once and bound to mDownloadList, so later changes to that list
        // appear after refreshUI.
        if (mNotCompletedAdapter == null) {
            mNotCompletedAdapter = new NotCompletedListAdapter(this);
            if (mDownloadList != null)
            {
                mNotCompletedAdapter.setDownloadList(mDownloadList);
            }
        }
        mDownloadListView.setAdapter(mNotCompletedAdapter);

        // Same forced exit from edit mode as in showCompView; on the first call from onCreate this
        // also puts the idle label on the button.
        mDeleteTaskButton.setText(getString(R.color.letv_color_ffeaeaea));
        mDeleteTaskButton.performClick();
    }

    final void removeTask(List<DownloadInfo> list, DownloadInfo info) {
        // Does nothing for a null or empty list or a null info.
        if (list == null || list.size() <= 0 || info == null) {
            return;
        }
        DownloadInfo removeInfo = null;
        for (int i = 0, size = list.size(); i < size; i++) {
            removeInfo = list.get(i);
            if (removeInfo.getAppKey().equals(info.getAppKey()) && removeInfo.getTaskId() == info.getTaskId()) {
                break;
            }
        }

        // After the loop removeInfo is the match, or the last element when nothing matched. This
        // check compares task id only, so an unmatched last element is removed only if it shares
        // info's task id.
        if (removeInfo != null && removeInfo.getTaskId() == info.getTaskId()) {
            list.remove(removeInfo);
        }
    }

    /**
     * Builds one playback bundle per completed task with the given sid. It reads a fresh list from
     * the manager rather than mCompList, and extra_type is 3 in every bundle. getPosition can then
     * find a vid's index in the result.
     */
    final ArrayList<Bundle> getBundleBySid(long sid) {
        ArrayList<Bundle> bundles = new ArrayList<Bundle>();
        List<DownloadInfo> list = mDownloadManager.getAllCompletedTask();
        for (DownloadInfo info : list) {
            if(info.getSid() == sid) {
                Bundle bundle = new Bundle();
                bundle.putInt("extra_type", 3);
                bundle.putLong("extra_sid", info.getSid());
                bundle.putLong("extra_vid", info.getVid());
                bundle.putString("extra_app_key", "YOUR_APP_KEY");
                bundle.putString("extra_title", info.getTitle());
                bundle.putLong("extra_task_id", info.getTaskId());
                bundle.putString("extra_keyword", "KTEST");
                bundles.add(bundle);
            }
        }
        return bundles;
    }

}
