package unnamed;

import com.priravan.market.updatesdk.ProgressListener;

/**
 * 把下载回调转成 DownloadTask 的进度消息 (参数个数: 0 成功, 1 开始, 2 进度, 3 出错)
 */
public class DownloadTaskListener implements ProgressListener {
	final DownloadTask task;

	public DownloadTaskListener(DownloadTask task) {
		this.task = task;
	}

	public void start() {
		this.task.progress(0L);
	}

	public void onLoading(long loaded, long total) {
		this.task.progress(loaded, total);
	}

	public void onSuccess() {
		this.task.progress();
	}

	public void error() {
		this.task.progress(0L, 0L, 0L);
	}

	public void onCancel() {
	}
}
