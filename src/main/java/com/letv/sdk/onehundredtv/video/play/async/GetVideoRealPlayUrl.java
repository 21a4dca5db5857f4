package com.letv.sdk.onehundredtv.video.play.async;

import android.os.AsyncTask;

import com.letv.http.bean.LetvDataHull;
import com.letv.sdk.onehundredtv.video.play.bean.DDUrlsResult;
import com.letv.sdk.onehundredtv.video.play.bean.RealPlayUrlInfo;
import com.letv.sdk.onehundredtv.video.play.bean.VideoFile;
import com.letv.sdk.onehundredtv.video.play.utils.PlayUtils;

public class GetVideoRealPlayUrl extends AsyncTask<RealPlayUrlInfo, Integer, RealPlayUrlInfo> {
	private final VideoFile videoFile;
	private DDUrlsResult ddUrlsResult;
	String mmsid;
	public String results;
	public RealPlayUrlInfoResult mOnResult = null;

	public GetVideoRealPlayUrl(String mmsid, VideoFile videoFile) {
		this.mmsid = mmsid;
		this.videoFile = videoFile;
	}

	@Override
	protected void onPostExecute(RealPlayUrlInfo result) {
		if (mOnResult != null) {
			results = mOnResult.OnResultCallback(result);
		}
	}

	public interface RealPlayUrlInfoResult {
		public String OnResultCallback(RealPlayUrlInfo result);
	}

	public boolean todo(RealPlayUrlInfoResult mOnResult) {
		this.mOnResult = mOnResult;
		// Like any AsyncTask, this can be executed only once per instance.
		this.execute();
		return false;
	}

	@Override
	protected RealPlayUrlInfo doInBackground(RealPlayUrlInfo... params) {
		// 1.2.3.1 获得视频播放 ddUrlsResult
		DDUrlsResult ddUrlsResult = PlayUtils.getDDUrls(videoFile, false, false);
		RealPlayUrlInfo realPlayInfo = null;
		if (ddUrlsResult != null) {
			// 1.2.3.2 获得视频真实播放地址
			String[] ddurls = ddUrlsResult.getDdurls();
			if (ddurls != null && ddurls.length > 0) {
				// The field keeps the DDUrlsResult only when it produced URLs to resolve.
				this.ddUrlsResult = ddUrlsResult;
				LetvDataHull<RealPlayUrlInfo> hull = PlayUtils.getRealUrl(ddUrlsResult.getDdurls());
				realPlayInfo = hull.getDataEntity();
			}
		}
		return realPlayInfo;
	}
}
