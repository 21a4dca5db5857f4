/*
 * Single click handler for every button on the download screen, dispatching by view id to the
 * activity's methods and fields. The list it acts on is chosen on each click by whether the
 * not-completed list view is visible. Tab switches through showNoCompView and showCompView
 * therefore also redirect the edit, select-all and delete actions.
 */
package com.valsaro.base.player.download;

import android.view.View;

import com.evraren.player.R;

import java.util.List;

class DownloadListClickListener implements View.OnClickListener {
	
	final DownloadListActivity activity;

	DownloadListClickListener(DownloadListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.string.clear_history_words) {
			activity.startDownload();
		}

		if (v.getId() == R.string.check_update) {
			if (activity.mDownloadListView.getVisibility() == View.VISIBLE) {
				activity.deleteClick(activity.mDownloadList, activity.mNotCompletedAdapter);
			} else {
				activity.deleteClick(activity.mCompList, activity.mCompletedAdapter);
			}
		} else if (v.getId() == R.string.collection_select_all_text) {
			if (activity.mDownloadListView.getVisibility() == View.VISIBLE) {
				activity.mNotCompletedAdapter.checkAll();
			} else {
				activity.mCompletedAdapter.checkAll();
			}
		} else if (v.getId() == R.string.collection_title_right_cancel_text) {
			// Defaults to the completed adapter and switches to the not-completed one if that list
			// is showing.
			BaseDownloadListAdapter baseAdapter = activity.mCompletedAdapter;
			if (activity.mDownloadListView.getVisibility() == View.VISIBLE) {
				baseAdapter = activity.mNotCompletedAdapter;
			}
			// The manager is asked to delete only when at least one task is checked, and the local
			// lists are not changed here. Edit mode is then closed like deleteClick's leave
			// branch, but without clearing the check states.
			List<Long> dList = baseAdapter.getAllCheckState();
			if (dList != null && dList.size() > 0) {
				activity.mDownloadManager.deleteDownloadTask(dList);

				baseAdapter.setShowEdit(false);
				activity.mDeleteTaskButton.setText(activity.getResources().getString(R.color.letv_color_ffe6e6e6));
				activity.mSdSizeView.setVisibility(View.VISIBLE);
				activity.mOperatorLayout.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.string.collection_cancel_all_text) {
			activity.showNoCompView();
		} else if (v.getId() == R.string.collection_cannot_get_data_text) {
			activity.showCompView();
		}
	}
}
