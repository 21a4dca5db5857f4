package com.letv.sdk.onehundredtv.video.play.async;

import android.os.AsyncTask;

import com.letv.http.bean.LetvDataHull;
import com.letv.sdk.onehundredtv.video.play.bean.DDUrlsResult;
import com.letv.sdk.onehundredtv.video.play.bean.RealPlayUrlInfo;
import com.letv.sdk.onehundredtv.video.play.bean.TimestampBean;
import com.letv.sdk.onehundredtv.video.play.bean.Video;
import com.letv.sdk.onehundredtv.video.play.bean.VideoFile;
import com.letv.sdk.onehundredtv.video.play.dao.LetvApplication;
import com.letv.sdk.onehundredtv.video.play.http.api.LetvHttpApi;
import com.letv.sdk.onehundredtv.video.play.parse.VideoFileParser;
import com.letv.sdk.onehundredtv.video.play.parse.VideoParser;
import com.letv.sdk.onehundredtv.video.play.utils.LetvTools;
import com.letv.sdk.onehundredtv.video.play.utils.PlayUtils;

public class GetVideoFile extends AsyncTask<RealPlayUrlInfo, Integer, RealPlayUrlInfo> {
	String vid;
	String markId;
	public String results;
	public VideoFileResult mOnResult = null;
	int pay;
	String playid;
	String ists;

	public GetVideoFile( String vid, String markId) {
		this.vid = vid;
		this.markId = markId;
	}

	@Override
	protected void onPostExecute(RealPlayUrlInfo result) {
		if (mOnResult != null) {
			// Runs on the main thread after doInBackground; the callback gets null when any step
			// found no data.
			results = mOnResult.OnResultCallback(result);
		}
	}

	public interface VideoFileResult {
		public String OnResultCallback(RealPlayUrlInfo result);
	}

	public boolean todo(VideoFileResult mOnResult) {
		this.mOnResult = mOnResult;
		this.execute();
		return false;
	}

	@Override
	protected RealPlayUrlInfo doInBackground(RealPlayUrlInfo... params) {
		// 1.2.1 获得视频信息
		VideoParser parser = new VideoParser();
		LetvDataHull<Video> videoHull = LetvHttpApi.requestAlbumVideoInfo(0, String.valueOf(vid), "video", markId,
				parser);

		Video video = videoHull.getDataEntity();
		if (video == null) {
			return null;
		}

		// 1.2.2 获得视频flie信息
		String splatid = LetvTools.getSplatid(LetvParseRef.BdAction.PLAY);
		// This server-time value goes both into the key and into the request, so both must be
		// built from the same tm.
		String tm = String.valueOf(TimestampBean.getTm().getCurServerTime());

		/** tkey */
		String key = LetvTools.generateVideoFileKey(video.getMid(), tm, splatid);

		LetvDataHull<VideoFile> hullData = LetvHttpApi.requestVideoFile(0, video.getMid(), "2",
				LetvApplication.getInstance().getVideoFormat(), tm, key, splatid, new VideoFileParser(false,
						LetvParseRef.BdAction.PLAY));
		VideoFile videoFile = hullData.getDataEntity();
		RealPlayUrlInfo realPlayInfo = null;
		if (videoFile == null) {
			return null;
		}
		// 1.2.3.1 获得视频播放 ddUrlsResult
		DDUrlsResult ddUrlsResult = PlayUtils.getDDUrls(videoFile, false, false);
		if (ddUrlsResult != null) {
			// 1.2.3.2 获得视频真实播放地址
			String[] ddurls = ddUrlsResult.getDdurls();
			// Only a non-empty URL array goes on to getRealUrl; otherwise realPlayInfo stays null.
			if (ddurls != null && ddurls.length > 0) {
				LetvDataHull<RealPlayUrlInfo> hull = PlayUtils.getRealUrl(ddUrlsResult.getDdurls());
				realPlayInfo = hull.getDataEntity();
			}
		}
		return realPlayInfo;
	}

}
