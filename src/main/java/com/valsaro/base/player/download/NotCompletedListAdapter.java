/*
 * Fills one row of the not-completed download list from a DownloadInfo. bindView sets the title,
 * sizes, percentage, sid and a status text. It then shows either a check box tied to
 * mCheckStateMap in edit mode or a state image otherwise; the edit flag, the list and the check
 * map come from BaseDownloadListAdapter. The status text and image are chosen from the task's
 * state flags in a fixed priority order.
 */
package com.valsaro.base.player.download;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.evraren.player.R;
import com.valsaro.base.log.LogManager;
import com.valsaro.sdk.download.DownloadInfo;

public class NotCompletedListAdapter extends BaseDownloadListAdapter{

    private static final String TAG = "NotCompletedListAdapter";

    public NotCompletedListAdapter(Context context) {
        super(context);
    }

    /**
     * Running takes precedence over waiting; any other state keeps the default image.
     */
    private int setStateImage(DownloadInfo info) {
        int imageId = R.drawable.back_white_selecter;
        if (info.isRunning()) {
            imageId = R.drawable.back_selecter;
        } else if (info.isWaitting()) {
            imageId = R.drawable.background_tab;
        }
        return imageId;
    }

    /**
     * Flags are tested in the order failed, completed, running, then stopped or auto-stopped, so a
     * task that reports more than one gets the first. Stopped tasks share the initial text, and
     * any other state gets its own text.
     */
    private int getStatusStringId(DownloadInfo info) {
        int stringId = R.color.line_video_reservation;
        if (info.isFailed()) {
            stringId = R.color.list_more_unselect;
        } else if (info.isCompleted()) {
            stringId = R.color.list_more_select;
        } else if (info.isRunning()) {
            stringId = R.color.letv_ff494949;
        } else if (info.isStopped() || info.isAutoStopped()) {
            stringId = R.color.line_video_reservation;
        } else {
            stringId = R.color.local_btn_delete_color;
        }
        return stringId;
    }

    /**
     * Integer percentage of current over total, truncated. A non-positive total gives 0 instead of
     * dividing by zero. Example: total 200 and current 50 give 5000 / 200 = 25.
     */
    public int getProgressValue(long total, long current){
        int progress = 0;
        if(total <= 0)
        {
            return 0;
        }
        progress = (int)((current * 100) / total);
        return progress;
    }

    @Override
    public void bindView(View view, int position) {
        // Rows that are not DownloadItem, and positions past the list end, are left untouched.
        if(!(view instanceof DownloadItem)){
            return;
        }
        if(mDownloadList == null || position >= mDownloadList.size())
        {
            return;
        }
        DownloadInfo info = mDownloadList.get(position);
        // The row is tagged with its task id.
        long taskId = info.getTaskId();
        ((DownloadItem)view).setDownloadId(taskId);
        final String videoName = info.getTitle();
        final long totalSize = info.getTotalFileSize();
        final long currSize = info.getDownloadedSize();
        // An empty title is shown with a fallback text.
        setTextForView(view, R.string.data_load_msg,
                videoName.length() == 0 ? "未知" : videoName);
        //進度
        final int progress = getProgressValue(totalSize, currSize);
        final boolean isWaitting = info.isWaitting();
        ProgressBar pb = (ProgressBar)view.findViewById(R.string.detail_area);
        // A waiting task shows an indeterminate bar, and its progress is not set, so the bar keeps
        // its previous value.
        pb.setIndeterminate(isWaitting);
        if (!isWaitting)
            pb.setProgress((int)(info.getmProgress() * 100));
        LogManager.e(TAG, "下载进度：" + info.getmProgress());
        setTextForView(view, R.string.comment_from, getSizeText(currSize) + "/" + getSizeText(totalSize));
        setTextForView(view, R.string.detail_discipline, "(" + (int)(info.getmProgress() * 100) + "%)");
        setTextForView(view, R.string.default_validity_72_hour, " sid:" + String.valueOf(info.getSid()));
        setTextForView(view, R.string.detail_director, mContext.getResources().getString(getStatusStringId(info)));
        if (mShowEdit) {
            setVisibility(view, R.string.content_hint, View.VISIBLE);
            setVisibility(view, R.string.contact_hint, View.GONE);
            CheckBox checkBox = (CheckBox)view.findViewById(R.string.content_hint);
            Boolean bCheck = mCheckStateMap.get(info.getTaskId());
            // The listener is cleared before setChecked so a recycled row's old listener cannot
            // record this row's state under another task. A task missing from the map shows
            // unchecked.
            checkBox.setOnCheckedChangeListener(null);
            if(bCheck != null && bCheck)
            {
                checkBox.setChecked(bCheck);
            }
            else
            {
                checkBox.setChecked(false);
            }
            // The new listener is bound to this row's task.
            checkBox.setOnCheckedChangeListener(new ItemCheckListener(this, info));
        } else {
            // Outside edit mode the check box is hidden and the state image is shown instead.
            setVisibility(view, R.string.content_hint, View.GONE);
            setVisibility(view, R.string.contact_hint, View.VISIBLE);
            setImageForView(view, R.string.contact_hint, setStateImage(info));
        }
    }

    @Override
    int getResourceLayoutId() {
        return R.layout.activity_personal;
    }
}
