/*
 * Reports each download event only as a debug log line, with nothing shown on screen, for
 * downloads that run silently; cancellation is ignored.
 */
package unnamed;

import com.priravan.market.updatesdk.DownloadService;
import com.priravan.market.updatesdk.ProgressListener;

/**
 * 静默下载
 */
public class SilentDownloadListener implements ProgressListener {
	final DownloadService downloadService;
	
	public SilentDownloadListener(DownloadService service) {
		this.downloadService = service;
	}

	public void onCancel() {
	}

	public void onSuccess() {
		SdkLog.logDebug("silent download end");
	}
	
	public void error() {
		SdkLog.logDebug("silent download error");
	}
	public void start() {
		SdkLog.logDebug("silent download start");
	}
	public void onLoading(long finish, long max) {
		SdkLog.logDebug("silent download progress" + finish + " max:" + max);
	}

}
