package com.letv.sdk.onehundredtv.video.play.async;

import android.content.Context;
import android.os.AsyncTask;

import com.letv.http.bean.LetvBaseBean;
import com.letv.http.bean.LetvDataHull;
import com.letv.sdk.onehundredtv.video.play.utils.LetvTools;

/**
 * Runs a LeTV request: onPreExecute on the calling thread (false stops the task), doInBackground on a
 * worker, then on the main thread onPostExecute with the bean when it is complete, else netNull (no
 * network), netErr (connection failed) or dataNull (no usable data).
 */
public abstract class LetvHttpAsyncTask<T extends LetvBaseBean> implements LetvHttpAsyncTaskInterface<T>, LetvBaseTask {

	protected Context context;
	private volatile boolean cancelled;

	public LetvHttpAsyncTask(Context context) {
		this.context = context;
	}

	public final void start() {
		run();
	}

	@Override
	public boolean run() {
		if (!onPreExecute()) {
			return false;
		}
		if (!LetvTools.hasNet()) {
			netNull();
			return false;
		}
		new AsyncTask<Void, Void, LetvDataHull<T>>() {
			@Override
			protected LetvDataHull<T> doInBackground(Void... params) {
				return cancelled ? null : LetvHttpAsyncTask.this.doInBackground();
			}

			@Override
			protected void onPostExecute(LetvDataHull<T> hull) {
				if (!cancelled) {
					deliver(hull);
				}
			}
		}.execute();
		return true;
	}

	private void deliver(LetvDataHull<T> hull) {
		if (hull == null) {
			dataNull(0, null);
		} else if (hull.getDataType() == LetvDataHull.DataType.DATA_IS_INTEGRITY && hull.getDataEntity() != null) {
			onPostExecute(hull.getUpdateId(), hull.getDataEntity());
		} else if (hull.getDataType() == LetvDataHull.DataType.CONNECTION_FAIL) {
			netErr(hull.getUpdateId(), hull.getMessage());
		} else {
			dataNull(hull.getUpdateId(), hull.getMessage());
		}
	}

	/** whether a locally kept result already answered the request; no task here keeps one */
	public boolean isLocalSucceed() {
		return false;
	}

	@Override
	public boolean onPreExecute() {
		return true;
	}

	public void netNull() {
	}

	public void netErr(int updateId, String errMsg) {
	}

	public void dataNull(int updateId, String errMsg) {
	}

	@Override
	public void cancel() {
		cancelled = true;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}
}
