/*
 * Fetches the update APK on a background thread and relays its progress to a ProgressListener on
 * the main thread. If the file at UpdateManager.getApkPath already exists and
 * UpdateManager.checkSignature passes, success is published at once. Otherwise
 * UpdateClient.download fetches the file through a DownloadTaskListener that wraps this task. Each
 * event is encoded as the number of Long values published, and dispatchProgress decodes it.
 */
package unnamed;

import android.os.AsyncTask;

import com.priravan.market.updatesdk.ProgressListener;
import com.priravan.market.updatesdk.UpdateManager;

import java.io.File;

/**
 * 下载程序的任务
 */

public final class DownloadTask extends AsyncTask<Void, Long, Void> {
	final ProgressListener listener;
	public DownloadTask(ProgressListener listener){
		this.listener = listener;
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		this.dispatchProgress(values);
	}

	/**
	 * The argument count picks the event. None means success and one means start. Two means bytes
	 * loaded and total, for example 4096 of 10000. Three means error. The values sent with one or
	 * three are ignored.
	 */
	protected void dispatchProgress(Long... values) {
		switch(values.length) {
		case 0:
			this.listener.onSuccess();
			break;
		case 1:
			this.listener.start();
			break;
		case 2:
			this.listener.onLoading(values[0], values[1]);
			break;
		case 3:
			this.listener.error();
			break;
		}
	}

	/**
	 * Package-visible wrapper around the protected publishProgress, so other classes in this
	 * package can post events that reach dispatchProgress on the main thread.
	 */
	void progress(Long... values) {
		this.publishProgress(values);
	}

	protected Void doDownload(Void... params){
		File apkFile = new File(UpdateManager.getApkPath());
		SdkLog.logDebug("downloadPath:" + UpdateManager.marketDownloadUrl);
		if (apkFile.exists() && UpdateManager.checkSignature()) {
			this.publishProgress();
		}else{
			UpdateClient.download(UpdateManager.marketDownloadUrl, apkFile, new DownloadTaskListener(this));
		}
		
		return null;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return this.doDownload(params);
	}

}
