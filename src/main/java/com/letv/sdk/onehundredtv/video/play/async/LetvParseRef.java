/*
 * Resolves a video id into a real playback or download address through a chain of three
 * asynchronous requests on one shared singleton. Each entry point stores the context, the action
 * and optionally a format in the singleton, then starts a video-info request. That request's
 * result becomes the shared video, and its mid drives a video-file request. The file's address
 * list then feeds a real-URL request. The callback chain (RequestVideo, RequestVideoFile,
 * RequestRealPlayUrl) reports through BDVideoPartner events, while the callback-free chain
 * (RequestVideo2, RequestVideoFile2, RequestRealPlayUrl2) only stores a download URL in
 * VidDownloadUrl.
 */
package com.letv.sdk.onehundredtv.video.play.async;

import android.content.Context;
import android.util.Log;

import com.letv.http.bean.LetvDataHull;
import com.letv.sdk.onehundredtv.video.BDVideoPartner;
import com.letv.sdk.onehundredtv.video.IVideo;
import com.letv.sdk.onehundredtv.video.play.bean.DDUrlsResult;
import com.letv.sdk.onehundredtv.video.play.bean.RealPlayUrlInfo;
import com.letv.sdk.onehundredtv.video.play.bean.TimestampBean;
import com.letv.sdk.onehundredtv.video.play.bean.Video;
import com.letv.sdk.onehundredtv.video.play.bean.VideoFile;
import com.letv.sdk.onehundredtv.video.play.dao.LetvApplication;
import com.letv.sdk.onehundredtv.video.play.dao.PreferencesManager;
import com.letv.sdk.onehundredtv.video.play.http.api.LetvHttpApi;
import com.letv.sdk.onehundredtv.video.play.parse.TimestampParser;
import com.letv.sdk.onehundredtv.video.play.parse.VideoFileParser;
import com.letv.sdk.onehundredtv.video.play.parse.VideoParser;
import com.letv.sdk.onehundredtv.video.play.utils.LetvConstant;
import com.letv.sdk.onehundredtv.video.play.utils.LetvTools;
import com.letv.sdk.onehundredtv.video.play.utils.PlayUtils;

/**
 * bd视频解析类
 */
public class LetvParseRef {
	/**
	 * The single shared instance, created lazily by getInstance; every task reads the outer fields
	 * of this object.
	 */
	public static LetvParseRef instance;

	private LetvParseRef() {
	}

	/**
	 * Written only by RequestRealPlayUrl2 when a DOWNLOAD resolves with code 200; if that chain
	 * fails it keeps whatever value it had before.
	 */
	private String VidDownloadUrl;
	private String url;
	/**
	 * The video most recently returned by a video-info request. Later tasks compare the mid they
	 * captured with this object's mid and stop when they differ, so a newer request overrides an
	 * older chain still in flight.
	 */
	private Video video;
	Context context;

	public String getVidDownloadUrl() {
		return VidDownloadUrl;
	}

	public void setVidDownloadUrl(String vidDownloadUrl) {
		VidDownloadUrl = vidDownloadUrl;
	}
	
	/**
	 * An empty string makes the file request use LetvApplication's video format; any other value
	 * is sent as the format instead. Only the parseRefVidByQiHu overloads assign it, so other
	 * entry points reuse the last value that was set.
	 */
	private String type_mp4 = "";
	/**
	 * Read by the tasks when they run, not when they are created, so changing it mid-chain affects
	 * the steps still pending.
	 */
	private BdAction bdAction = BdAction.PLAY;
	public BdAction getBdAction() {
		return bdAction;
	}
	public void setBdAction(BdAction bdAction) {
		this.bdAction = bdAction;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	public Video getVideo() {
		return video;
	}

	/**
	 * 获取实例
	 */
	public static LetvParseRef getInstance() {
		// Lazy creation with a plain null check; calls from different threads are not synchronized
		// here.
		if (instance == null) {
			instance = new LetvParseRef();
		}
		return instance;
	}

	/**
	 * 播放行为
	 */
	public static enum BdAction {
		/**
		 * PLAY ends the chain with no event or stored URL; DOWNLOAD and DLNA produce the address
		 * that the tasks deliver.
		 */
		PLAY, DOWNLOAD, DLNA
	}

	@SuppressWarnings("deprecation")
	public void parseRefByVid(Context context, long vid, BdAction bdAction,
			final BDVideoPartner.Callback cb) {
		// The API is initialized before the request starts, because the request uses it; context
		// is stored only after start().
		this.bdAction = bdAction;
		
		LetvHttpApi.initialize(LetvConstant.Global.PCODE,
				LetvConstant.Global.VERSION);
		new RequestVideo(context, vid, cb).start();
		this.context = context;
	}

	/**
	 * Like parseRefByVid, but it also sets type_mp4, which forces the format sent by the file
	 * request.
	 */
	public void parseRefVidByQiHu(Context context, long vid, BdAction bdAction,final BDVideoPartner.Callback cb ,String type_mp4) {
		this.context = context;
		this.bdAction = bdAction;
		this.type_mp4 = type_mp4;
		LetvHttpApi.initialize(LetvConstant.Global.PCODE,
				LetvConstant.Global.VERSION);
		new RequestVideo(context, vid, cb).start();
	}
	
	/**
	 * Starts the callback-free chain. Its result is only visible afterwards through
	 * getVidDownloadUrl, and only for DOWNLOAD.
	 */
	public void parseRefVidByQiHu(Context context, long vid, BdAction bdAction,String type_mp4) {
		this.context = context;
		this.bdAction = bdAction;
		this.type_mp4 = type_mp4;
		LetvHttpApi.initialize(LetvConstant.Global.PCODE,
				LetvConstant.Global.VERSION);
		new RequestVideo2( context, vid).start();
	}
	
	@SuppressWarnings("deprecation")
	public void parseRefByMmid(Context context, long mmid, BdAction bdAction,
			final BDVideoPartner.Callback callback) {
		// The mmid is passed to the same video-info request as a vid, so both entry points share
		// one lookup path.
		this.context = context;
		this.bdAction = bdAction;
		LetvHttpApi.initialize(LetvConstant.Global.PCODE,
				LetvConstant.Global.VERSION);
		new RequestVideo(context, mmid, callback).start();
	}

	/**
	 * First step of the callback chain: it fetches the video info by id and hands off to
	 * RequestVideoFile. Every failure is reported as EVENT_DLNA_PLAY with a null payload, whatever
	 * the action.
	 */
	@SuppressWarnings("deprecation")
	private class RequestVideo extends LetvHttpAsyncTask<Video> {
		private long vid;
		private BDVideoPartner.Callback cb;

		public RequestVideo(Context context, long vid,
				BDVideoPartner.Callback cb) {
			super(context);
			this.vid = vid;
			this.cb = cb;
		}
		
		private String markId;
		@Override
		public LetvDataHull<Video> doInBackground() {
			if (!isLocalSucceed()) {
				markId = null;
			}
			VideoParser parser = new VideoParser();

			return LetvHttpApi.requestAlbumVideoInfo(0,
					String.valueOf(vid), "video", markId, parser);
			
		}

		@Override
		public void onPostExecute(int updateId, Video result) {
			
			// The video must be stored before RequestVideoFile is built, because that class's mid
			// field initializer reads video.getMid() during construction.
			LetvParseRef.this.setVideo(result);
			vid = video.getId();
			new RequestVideoFile(context, cb).start();
		}

		@Override
		public void netNull() {
			// A null payload on EVENT_DLNA_PLAY is the failure signal used throughout this chain.
			cb.onEvent(BDVideoPartner.EVENT_DLNA_PLAY, "EVENT_DLNA_PLAY", null);
		}

		@Override
		public void netErr(int updateId, String errMsg) {
			cb.onEvent(BDVideoPartner.EVENT_DLNA_PLAY, "EVENT_DLNA_PLAY", null);
		}

		@Override
		public void dataNull(int updateId, String errMsg) {
			cb.onEvent(BDVideoPartner.EVENT_DLNA_PLAY, "EVENT_DLNA_PLAY", null);
		}
	}
	/**
	 * Same lookup as RequestVideo, but it continues into RequestVideoFile2. Its failure hooks are
	 * empty, so an error ends the chain silently.
	 */
	@SuppressWarnings("deprecation")
	private class RequestVideo2 extends LetvHttpAsyncTask<Video> {
		private long vid;
		private BDVideoPartner.Callback cb;

		private String markId;
		public RequestVideo2(Context context, long vid) {
			super(context);
			this.vid = vid;
		}
		@Override
		public LetvDataHull<Video> doInBackground() {
			if (!isLocalSucceed()) {
				markId = null;
			}
			VideoParser parser = new VideoParser();

			return LetvHttpApi.requestAlbumVideoInfo(0,
					String.valueOf(vid), "video", markId, parser);
			
		}

		@Override
		public void onPostExecute(int updateId, Video result) {
			LetvParseRef.this.setVideo(result);
			vid = video.getId();
			// Same ordering rule as in RequestVideo: setVideo has already run, so the mid captured
			// by RequestVideoFile2 is this video's.
			new RequestVideoFile2(context).start();
		}

		@Override
		public void netNull() {
		}

		@Override
		public void netErr(int updateId, String errMsg) {
		}

		@Override
		public void dataNull(int updateId, String errMsg) {
		}
	}
	/**
	 * Second step: it asks for the video file of the captured mid, signing the request with a key
	 * built from mid, server time and splatid. On success it passes the file to
	 * RequestRealPlayUrl.
	 */
	@SuppressWarnings("deprecation")
	private class RequestVideoFile extends LetvHttpAsyncTask<VideoFile> {
		/**
		 * Captured once at construction; the later equality checks against video.getMid() detect
		 * that another request replaced the shared video.
		 */
		String mid = video.getMid();
		BDVideoPartner.Callback cb;

		public RequestVideoFile(Context context, BDVideoPartner.Callback cb) {
			super(context);
			this.cb = cb;
		}

		@Override
		public LetvDataHull<VideoFile> doInBackground() {
			LetvDataHull<VideoFile> dataHull = null;
			// When isLocalSucceed() is true, no request is made and a null hull is returned to the
			// base task.
			if (!isLocalSucceed()) {

				if (mid.equals(video.getMid())) {
					String splatid = LetvTools.getSplatid(bdAction);
					int playid = LetvTools.getPlayid(bdAction);
					String tm = String.valueOf(TimestampBean.getTm()
							.getCurServerTime());
					String key = LetvTools.generateVideoFileKey(mid, tm,
							splatid);
					// For example, with type_mp4 "" the format comes from LetvApplication, while
					// with "mp4" that string is sent; both branches pass the same parser, flagged
					// by pay == 2.
					if(type_mp4.equals("")){
						dataHull = LetvHttpApi.requestVideoFile(
								0,
								mid,
								String.valueOf(playid),
								LetvApplication.getInstance().getVideoFormat(),
								tm,
								key,
								splatid,
								new VideoFileParser(video.getPay() == 2, bdAction));
					}else{
						dataHull = LetvHttpApi.requestVideoFile(0, mid, String.valueOf(playid), type_mp4, tm, key, splatid,new VideoFileParser(video.getPay() == 2, bdAction));
					}
					// error 5: refresh the server timestamp and retry once
					if (dataHull != null
							&& dataHull.getErrMsg() == 5) {
						LetvDataHull<TimestampBean> timestampHull = LetvHttpApi
								.getTimestamp(0, new TimestampParser());
						// Retry only when the timestamp refresh returned DATA_IS_INTEGRITY. Otherwise
						// the first result is returned.
						if (timestampHull != null
								&& timestampHull.getDataType() == LetvDataHull.DataType.DATA_IS_INTEGRITY) {
							// Checked again after the extra timestamp round trip, since the shared
							// video may have changed meanwhile.
							if (mid.equals(video.getMid())) {
								// The time is read again from TimestampBean after the timestamp
								// request, and the key is rebuilt from it, because the key depends
								// on tm.
								tm = String.valueOf(TimestampBean.getTm()
										.getCurServerTime());
								key = LetvTools.generateVideoFileKey(mid, tm,
										splatid);
								if(type_mp4.equals("")){
									dataHull = LetvHttpApi
											.requestVideoFile(
													0,
													mid,
													String.valueOf(playid),
													LetvApplication
															.getInstance()
															.getVideoFormat(),
													tm,
													key,
													splatid,
													new VideoFileParser(
															video.getPay() == 2,
															bdAction));
								}else{
									dataHull = LetvHttpApi
											.requestVideoFile(
													0,
													mid,
													String.valueOf(playid),
													type_mp4,
													tm,
													key,
													splatid,
													new VideoFileParser(
															video.getPay() == 2,
															bdAction));
								}
							}
						}
					}
				}
			}

			return dataHull;
		}

		@Override
		public void onPostExecute(int updateId, VideoFile result) {
			// A stale file result, whose mid no longer matches the current video, is dropped
			// without any callback event.
			if (mid.equals(video.getMid())) {

				new RequestRealPlayUrl(context, result, mid, cb).start();

			}
		}

		@Override
		public void netNull() {
			cb.onEvent(BDVideoPartner.EVENT_DLNA_PLAY, "EVENT_DLNA_PLAY", null);
		}

		@Override
		public void netErr(int updateId, String errMsg) {
			cb.onEvent(BDVideoPartner.EVENT_DLNA_PLAY, "EVENT_DLNA_PLAY", null);
		}

		@Override
		public void dataNull(int updateId, String errMsg) {
			cb.onEvent(BDVideoPartner.EVENT_DLNA_PLAY, "EVENT_DLNA_PLAY", null);
		}
	}
	/**
	 * Mirror of RequestVideoFile for the callback-free chain. Its cb field is never assigned, and
	 * its failure hooks do nothing.
	 */
	@SuppressWarnings("deprecation")
	private class RequestVideoFile2 extends LetvHttpAsyncTask<VideoFile> {
		String mid = video.getMid();
		BDVideoPartner.Callback cb;
		public RequestVideoFile2(Context context) {
			super(context);
		}
		@Override
		public LetvDataHull<VideoFile> doInBackground() {
			LetvDataHull<VideoFile> dataHull = null;
			if (!isLocalSucceed()) {

				if (mid.equals(video.getMid())) {
					String splatid = LetvTools.getSplatid(bdAction);
					int playid = LetvTools.getPlayid(bdAction);
					String tm = String.valueOf(TimestampBean.getTm()
							.getCurServerTime());
					String key = LetvTools.generateVideoFileKey(mid, tm,
							splatid);
					if(type_mp4.equals("")){
						dataHull = LetvHttpApi.requestVideoFile(
								0,
								mid,
								String.valueOf(playid),
								LetvApplication.getInstance().getVideoFormat(),
								tm,
								key,
								splatid,
								new VideoFileParser(video.getPay() == 2, bdAction));
					}else{
						dataHull = LetvHttpApi.requestVideoFile(0, mid, String.valueOf(playid), type_mp4, tm, key, splatid,new VideoFileParser(video.getPay() == 2, bdAction));
					}
					// error 5: refresh the server timestamp and retry once
					if (dataHull != null
							&& dataHull.getErrMsg() == 5) {
						LetvDataHull<TimestampBean> timestampHull = LetvHttpApi
								.getTimestamp(0, new TimestampParser());
						// As in RequestVideoFile, a second file request is made only after a
						// timestamp fetch that returns a complete hull; otherwise the error-5 hull
						// is returned as is.
						if (timestampHull != null
								&& timestampHull.getDataType() == LetvDataHull.DataType.DATA_IS_INTEGRITY) {
							if (mid.equals(video.getMid())) {
								tm = String.valueOf(TimestampBean.getTm()
										.getCurServerTime());
								key = LetvTools.generateVideoFileKey(mid, tm,
										splatid);
								if(type_mp4.equals("")){
									dataHull = LetvHttpApi
											.requestVideoFile(
													0,
													mid,
													String.valueOf(playid),
													LetvApplication
															.getInstance()
															.getVideoFormat(),
													tm,
													key,
													splatid,
													new VideoFileParser(
															video.getPay() == 2,
															bdAction));
								}else{
									dataHull = LetvHttpApi
											.requestVideoFile(
													0,
													mid,
													String.valueOf(playid),
													type_mp4,
													tm,
													key,
													splatid,
													new VideoFileParser(
															video.getPay() == 2,
															bdAction));
								}
							}
						}
					}
				}
			}

			return dataHull;
		}
		@Override
		public void onPostExecute(int updateId, VideoFile result) {
			if (mid.equals(video.getMid())) {

				// Only a result whose mid still matches the current video continues to the
				// real-URL step.
				new RequestRealPlayUrl2(context, result, mid).start();

			}
		}
		@Override
		public void netNull() {
		}

		@Override
		public void netErr(int updateId, String errMsg) {
		}

		@Override
		public void dataNull(int updateId, String errMsg) {
		}
	}
	

	/**
	 * Final step of the callback-free chain. It picks a quality, resolves the file's address list
	 * to a real URL, and, for DOWNLOAD only, stores it on the singleton.
	 */
	private class RequestRealPlayUrl2 extends LetvHttpAsyncTask<RealPlayUrlInfo> {
		private DDUrlsResult ddUrlsResult;
		private String mid;
		private final VideoFile videoFile;

		public RequestRealPlayUrl2(Context context, VideoFile videoFile, String mid) {
			super(context);
			this.videoFile = videoFile;
			this.mid = mid;
		}
		@Override
		public boolean onPreExecute() {
			// Quality rule: an HD preference is kept only if the bitrate list supports HD, and a
			// standard preference switches to HD only if standard is missing. DLNA then forces HD,
			// and DOWNLOAD keeps the choice. For example, preference standard with no standard
			// bitrate gives isHd true.
			if (mid.equals(video.getMid())) {
				boolean isHd = PreferencesManager.getInstance()
						.isPlayHd(context);
				if (isHd) {
					isHd = PlayUtils.isSupportHd(video.getBrList());
				} else {
					boolean isSupportStandard = PlayUtils
							.isSupportStandard(video.getBrList());
					if (!isSupportStandard) {
						isHd = true;
					}
				}
				if (bdAction == BdAction.DOWNLOAD) {

				} else if (bdAction == BdAction.DLNA) {
					isHd = true;
				}
				DDUrlsResult ddUrlsResult = PlayUtils.getDDUrls(videoFile, isHd,
						false);
				// Returns true only when at least one address exists, and keeps it for
				// doInBackground; a null or empty list returns false.
				if (ddUrlsResult != null && ddUrlsResult.getDdurls() != null
						&& ddUrlsResult.getDdurls().length > 0) {
					this.ddUrlsResult = ddUrlsResult;
					return true;
				}
			}
			return false;
		}
		@Override
		public LetvDataHull<RealPlayUrlInfo> doInBackground() {

			// ddUrlsResult is set only by a successful onPreExecute, so this step depends on that
			// order.
			if (mid.equals(video.getMid())) {
				LetvDataHull<RealPlayUrlInfo> realUrl = PlayUtils
						.getRealUrl(ddUrlsResult.getDdurls());
				if (realUrl.getDataType() == LetvDataHull.DataType.DATA_IS_INTEGRITY) {
					return realUrl;
				}
			}
			return null;
		}
		@Override
		public void onPostExecute(int updateId, RealPlayUrlInfo result) {
			// Only code 200 is acted on. The IVideo built for PLAY and DLNA is not passed
			// anywhere, so in this chain only DOWNLOAD leaves a result.
			if (200 == result.getCode()) {
				if (mid.equals(video.getMid())) {
					IVideo iVideo = new IVideo() {
					};
					switch (bdAction) {
					case PLAY:

						break;
					case DOWNLOAD:
						iVideo.mDownloadUrl=result.getRealUrl();
						// The URL is written through getInstance(), which is the same object as
						// LetvParseRef.this.
						LetvParseRef.getInstance().setVidDownloadUrl(result.getRealUrl());
						break;
					case DLNA:
						iVideo.mPlayUrl = result.getRealUrl();
						break;
					}
					
				}
			}
		
		}
		@Override
		public void netNull() {
		}
		@Override
		public void netErr(int updateId, String errMsg) {
		}
		@Override
		public void dataNull(int updateId, String errMsg) {
		}
	}
	/**
	 * Final step of the callback chain. It chooses a quality and resolves the real URL exactly as
	 * RequestRealPlayUrl2 does, then reports it through the callback.
	 */
	private class RequestRealPlayUrl extends
			LetvHttpAsyncTask<RealPlayUrlInfo> {
		private final VideoFile videoFile;
		private String mid;
		private BDVideoPartner.Callback cb;
		private DDUrlsResult ddUrlsResult;

		public RequestRealPlayUrl(Context context, VideoFile videoFile,
				String mid, BDVideoPartner.Callback cb) {
			super(context);
			this.videoFile = videoFile;
			this.mid = mid;
			this.cb = cb;
		}

		@Override
		public boolean onPreExecute() {
			// A stale mid returns false, and no address list is kept for this task.
			if (mid.equals(video.getMid())) {
				boolean isHd = PreferencesManager.getInstance()
						.isPlayHd(context);
				// For example, an HD preference with a bitrate list lacking HD ends with isHd
				// false, unless the action is DLNA.
				if (isHd) {
					isHd = PlayUtils.isSupportHd(video.getBrList());
				} else {
					boolean isSupportStandard = PlayUtils
							.isSupportStandard(video.getBrList());
					if (!isSupportStandard) {
						isHd = true;
					}
				}
				if (bdAction == BdAction.DOWNLOAD) {

				} else if (bdAction == BdAction.DLNA) {
					isHd = true;
				}
				DDUrlsResult ddUrlsResult = PlayUtils.getDDUrls(videoFile, isHd,
						false);
				if (ddUrlsResult != null && ddUrlsResult.getDdurls() != null
						&& ddUrlsResult.getDdurls().length > 0) {
					this.ddUrlsResult = ddUrlsResult;
					return true;
				}
			}
			return false;
		}

		@Override
		public LetvDataHull<RealPlayUrlInfo> doInBackground() {

			// Reads ddUrlsResult, which exists only when onPreExecute has returned true.
			if (mid.equals(video.getMid())) {
				LetvDataHull<RealPlayUrlInfo> realUrl = PlayUtils
						.getRealUrl(ddUrlsResult.getDdurls());
				// Only a DATA_IS_INTEGRITY result is passed on. Any other outcome returns null.
				if (realUrl.getDataType() == LetvDataHull.DataType.DATA_IS_INTEGRITY) {
					return realUrl;
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(int updateId, RealPlayUrlInfo result) {
			// A non-200 code or a replaced video both lead to the null-payload EVENT_DLNA_PLAY in
			// the else branch.
			if (200 == result.getCode() && mid.equals(video.getMid())) {
				IVideo iVideo = new IVideo() {
				};
				// DOWNLOAD sends EVENT_START_DOWNLOAD with mDownloadUrl set, DLNA sends
				// EVENT_DLNA_PLAY with mPlayUrl set, and PLAY sends nothing.
				switch (bdAction) {
				case PLAY:

					break;
				case DOWNLOAD:
					iVideo.mDownloadUrl=result.getRealUrl();
					Log.e("sf", result.getRealUrl());
					cb.onEvent(BDVideoPartner.EVENT_START_DOWNLOAD,
							"EVENT_START_DOWNLOAD", iVideo);
					break;
				case DLNA:
					iVideo.mPlayUrl = result.getRealUrl();
					cb.onEvent(BDVideoPartner.EVENT_DLNA_PLAY,
							"EVENT_DLNA_PLAY", iVideo);
					break;
				}
			} else {
				// Also sent for a DOWNLOAD that failed, so callers can't tell the action apart
				// from the event code alone.
				cb.onEvent(BDVideoPartner.EVENT_DLNA_PLAY, "EVENT_DLNA_PLAY",null);
			}
		}

		/**
		 * The network and data failure hooks report the same null-payload event as every other
		 * step in this chain.
		 */
		@Override
		public void netNull() {
			cb.onEvent(BDVideoPartner.EVENT_DLNA_PLAY, "EVENT_DLNA_PLAY", null);
		}

		@Override
		public void netErr(int updateId, String errMsg) {
			cb.onEvent(BDVideoPartner.EVENT_DLNA_PLAY, "EVENT_DLNA_PLAY", null);
		}

		@Override
		public void dataNull(int updateId, String errMsg) {
			cb.onEvent(BDVideoPartner.EVENT_DLNA_PLAY, "EVENT_DLNA_PLAY", null);
		}
	}

}
