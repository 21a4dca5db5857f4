package com.letv.sdk.onehundredtv.video.play;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.letv.http.bean.LetvDataHull;
import com.letv.sdk.onehundredtv.video.BDVideoPartner;
import com.letv.sdk.onehundredtv.video.IVideo;
import com.letv.sdk.onehundredtv.video.LetvSdk;
import com.letv.sdk.onehundredtv.video.play.async.LetvHttpAsyncTask;
import com.letv.sdk.onehundredtv.video.play.async.LetvParseRef;
import com.letv.sdk.onehundredtv.video.play.bean.DDUrlsResult;
import com.letv.sdk.onehundredtv.video.play.bean.RealPlayUrlInfo;
import com.letv.sdk.onehundredtv.video.play.bean.TimestampBean;
import com.letv.sdk.onehundredtv.video.play.bean.Video;
import com.letv.sdk.onehundredtv.video.play.bean.VideoFile;
import com.letv.sdk.onehundredtv.video.play.dao.LetvApplication;
import com.letv.sdk.onehundredtv.video.play.dao.PreferencesManager;
import com.letv.sdk.onehundredtv.video.play.http.api.LetvHttpApi;
import com.letv.sdk.onehundredtv.video.play.impl.BasePlayActivity;
import com.letv.sdk.onehundredtv.video.play.impl.BasePlayFragment;
import com.letv.sdk.onehundredtv.video.play.parse.TimestampParser;
import com.letv.sdk.onehundredtv.video.play.parse.VideoFileParser;
import com.letv.sdk.onehundredtv.video.play.parse.VideoParser;
import com.letv.sdk.onehundredtv.video.play.utils.LetvTools;
import com.letv.sdk.onehundredtv.video.play.utils.PlayUtils;

/**
 * Controller of an album video: resolves the SDK's video to a playable url (video info, region rule,
 * video file, real url), plays it in the fragment and reports the play events to the SDK callback.
 */
public class PlayAlbumController extends PlayController implements BasePlayFragment.OnStateChangeListener {

	public PlayAlbumFullController mFullController;
	private IVideo video;
	private RequestPlayUrl requestPlayUrl;

	public PlayAlbumController(BasePlayActivity activity) {
		super(activity);
	}

	@Override
	public void create() {
		video = LetvSdk.getInstance().getVideo();
		mFullController = new PlayAlbumFullController(this, activity);
		mFullController.setTitle(video.mTitle);
		mFullController.setDownLoadShow(video.isShowDownload);
		mFullController.download(video.mDownloadStatus);
		if (!TextUtils.isEmpty(video.LocalPlayUrl)) {
			play(video.LocalPlayUrl);
		} else if (!TextUtils.isEmpty(video.mPlayUrl)) {
			play(video.mPlayUrl);
		} else {
			requestPlayUrl = new RequestPlayUrl(video.vID);
			requestPlayUrl.start();
		}
	}

	private void play(String url) {
		mFullController.showMessage("正在加载...");
		activity.getPlayFragment().play(url);
	}

	private void event(int event, String name) {
		BDVideoPartner.Callback cb = LetvSdk.getInstance().getCb();
		if (cb != null) {
			cb.onEvent(event, name, video);
		}
	}

	@Override
	public void onPrepared(int duration) {
		video.mTotalTime = duration;
		if (video.mCurrentTime > 0) {
			activity.getPlayFragment().seekTo((int) video.mCurrentTime);
		}
		mFullController.onPlaying(duration);
		event(BDVideoPartner.EVENT_PLAY_START, "EVENT_PLAY_START");
	}

	@Override
	public void onCompletion() {
		video.mCurrentTime = video.mTotalTime;
		event(BDVideoPartner.EVENT_PLAY_STOP, "EVENT_PLAY_STOP");
		activity.finish();
	}

	@Override
	public void onError(int what) {
		mFullController.showMessage("播放出错(" + what + ")");
		event(BDVideoPartner.EVENT_PLAY_FAILURE, "EVENT_PLAY_FAILURE");
	}

	public void pause() {
		activity.getPlayFragment().pause();
		event(BDVideoPartner.EVENT_PLAY_PAUSE, "EVENT_PLAY_PAUSE");
	}

	/** the play/pause button */
	void togglePlay() {
		if (activity.getPlayFragment().isPlaying()) {
			pause();
			mFullController.pause();
		} else {
			activity.getPlayFragment().start();
			mFullController.resume();
			event(BDVideoPartner.EVENT_PLAY_RESUME, "EVENT_PLAY_RESUME");
		}
	}

	void seekTo(int msec) {
		activity.getPlayFragment().seekTo(msec);
	}

	/** the download button: resolves the download url through the SDK, which reports EVENT_START_DOWNLOAD */
	void download() {
		LetvSdk.getInstance().parseRef(activity, video.vID);
	}

	/** leaves the player, telling the SDK where playback stopped */
	void stop() {
		video.mCurrentTime = activity.getPlayFragment().getCurrentPosition();
		activity.getPlayFragment().stopPlayback();
		event(BDVideoPartner.EVENT_PLAY_STOP, "EVENT_PLAY_STOP");
		activity.finish();
	}

	@Override
	public void format() {
		if (requestPlayUrl != null) {
			requestPlayUrl.cancel();
		}
		mFullController.release();
		activity.getPlayUpper().removeAllViews();
	}

	@Override
	public void changeDirection(boolean isFull) {
		activity.setRequestedOrientation(isFull ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stop();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		if (requestPlayUrl != null) {
			requestPlayUrl.cancel();
		}
		mFullController.release();
	}

	@Override
	public void onTimeChange() {
		mFullController.updateTime();
	}

	@Override
	public void onNetChange() {
		mFullController.updateNet();
	}

	@Override
	public void onBatteryChange(int status, int curPower) {
		mFullController.updateBattery(curPower);
	}

	/**
	 * Video info → region rule → video file (one retry with the server time when the key expired) →
	 * dispatch urls of the chosen definition → real url.
	 */
	private class RequestPlayUrl extends LetvHttpAsyncTask<RealPlayUrlInfo> {
		private final long vid;
		private Video letvVideo;
		private String failure = "视频加载失败";

		RequestPlayUrl(long vid) {
			super(activity);
			this.vid = vid;
		}

		@Override
		public LetvDataHull<RealPlayUrlInfo> doInBackground() {
			letvVideo = LetvHttpApi.requestAlbumVideoInfo(0, String.valueOf(vid), "video", null, new VideoParser())
					.getDataEntity();
			if (letvVideo == null) {
				return null;
			}
			if (!LetvTools.checkIp(letvVideo.getControlAreas(), letvVideo.getDisableType())) {
				failure = "该视频在您所在的地区不能播放";
				return null;
			}
			if (letvVideo.getPay() == 2) {
				failure = "付费视频不能播放";
			}
			LetvDataHull<VideoFile> fileHull = requestVideoFile();
			if (fileHull.getErrMsg() == 5
					&& LetvHttpApi.getTimestamp(0, new TimestampParser()).getDataType() == LetvDataHull.DataType.DATA_IS_INTEGRITY) {
				fileHull = requestVideoFile();
			}
			boolean isHd = PreferencesManager.getInstance().isPlayHd(context)
					? PlayUtils.isSupportHd(letvVideo.getBrList())
					: !PlayUtils.isSupportStandard(letvVideo.getBrList());
			DDUrlsResult ddUrls = PlayUtils.getDDUrls(fileHull.getDataEntity(), isHd, false);
			return ddUrls == null ? null : PlayUtils.getRealUrl(ddUrls.getDdurls());
		}

		private LetvDataHull<VideoFile> requestVideoFile() {
			LetvParseRef.BdAction action = LetvParseRef.BdAction.PLAY;
			String mid = letvVideo.getMid();
			String splatid = LetvTools.getSplatid(action);
			String tm = String.valueOf(TimestampBean.getTm().getCurServerTime());
			return LetvHttpApi.requestVideoFile(0, mid, String.valueOf(LetvTools.getPlayid(action)),
					LetvApplication.getInstance().getVideoFormat(), tm, LetvTools.generateVideoFileKey(mid, tm, splatid),
					splatid, new VideoFileParser(letvVideo.getPay() == 2, action));
		}

		@Override
		public void onPostExecute(int updateId, RealPlayUrlInfo result) {
			if (TextUtils.isEmpty(video.mTitle)) {
				video.mTitle = letvVideo.getNameCn();
				mFullController.setTitle(video.mTitle);
			}
			play(result.getRealUrl());
		}

		@Override
		public void netNull() {
			fail("网络不可用");
		}

		@Override
		public void netErr(int updateId, String errMsg) {
			fail("网络连接失败");
		}

		@Override
		public void dataNull(int updateId, String errMsg) {
			fail(failure);
		}

		private void fail(String message) {
			mFullController.showMessage(message);
			event(BDVideoPartner.EVENT_PLAY_FAILURE, "EVENT_PLAY_FAILURE");
		}
	}
}
