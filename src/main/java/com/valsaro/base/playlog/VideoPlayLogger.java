/*
 * Tracks one video play session as a singleton and writes its play and play-quality log items.
 * onLogVV starts a session for a new parameter set, logs the playCount item and creates a
 * CatonTracker if none exists; onLoad, onStart, onPause and onBackground then move state between
 * LOAD, PLAYING and PAUSE, keeping the interrupted state in stateBeforePause and starting or
 * pausing the heartbeat and the shared PlayTagTracker clock. The first start logs videoStart with
 * realStartTime in seconds, and onStop logs the end with playDuration, sends the quality summary,
 * then calls reset. Buffer events go to the CatonTracker. Most entry points do nothing while
 * playState is inactive.
 */
package com.valsaro.base.playlog;

import android.text.TextUtils;

import com.valsaro.base.log.LogManager;
import com.valsaro.base.logsystem.Logger;
import com.valsaro.base.logsystem.bean.PlayQualityLogItem;
import com.valsaro.base.logsystem.bean.VideoPlayLogItem;
import com.valsaro.base.playback.Definition;
import com.valsaro.base.playback.item.PlayItem;
import com.valsaro.base.utils.ClockUtils;
import com.valsaro.base.utils.FormatUtils;
import com.valsaro.base.utils.PlayTagTracker;

import java.net.URLEncoder;

public class VideoPlayLogger {
	private static VideoPlayLogger instance;

	/**
	 * Copied into each BufferEvent created by CatonTracker, which clears it on start and stop.
	 */
	private boolean bufferComplete;

	@Deprecated
	private long vid = -1;
	private int site = 0;
	private PlaySessionState playState = new PlaySessionState(this);

	/**
	 * A new millisecond timestamp string per onLogVV session, stamped on every log item and
	 * emptied by reset.
	 */
	private String playId = "";



	/** 开始播放的时间点(秒) */
	long realStartTime = -1;// 因为开始了才有这值

	/** 播放时长(秒) */
	private long playDuration = 0;
	 
	/**
	 * Set by onBackground, read and cleared once by consumePendingFlag, and cleared by reset.
	 */
	private boolean pendingFlag = false;

	 
	int state = PLAY_STATE_NULL; // 播放状态(PLAY LOAD PAUSE STOP)
	/**
	 * PLAY_STATE_NULL means nothing is saved; onLoad and onStart clear it after use.
	 */
	private int  
			stateBeforePause = PLAY_STATE_NULL;//进入PAUSE前的状态，即前一个状态(PLAY  LOAD)

	private boolean hasStarted = false; // 是否已经开始播放

	/**
	 * Created by onLogVV only when absent and set to null by sendCatonLog during onStop, so each
	 * session gets a fresh tracker.
	 */
	private CatonTracker currentCatonSession;// onBufferEvent 传递调用
	private CatonListener playQualityListener;
	int watchMode = WATCH_NORMAL;// 在onLogVV定调用

	private HeartbeatHandler heartbeat = new HeartbeatHandler(this);

	// 背景时间
	private long backgroundTime = 0;

	/**
	 * 向回调方法传递的信息
	 */
	PlayItem videoInfo;
	VideoPlayLogItem playLogItem;
	PlayEventCallback eventCallback;

	public static VideoPlayLogger getInstance() {
		if (instance == null) {
			synchronized (VideoPlayLogger.class) {
				if (instance == null) {
					instance = new VideoPlayLogger();
				}
			}
		}
		return instance;
	}

	private VideoPlayLogger() {

	}

	public void onLoad(VideoPlayParam vpPara) {
		if (!isLogEnabled()   ) {
			return;
		}

		LogManager.d("VideoPlayFlow",
				"onLoad start, state:" + state + ", mStateBeforePause:"
						+ stateBeforePause);

		// Once playback has started, a reload resumes the clock instead of restarting it, and
		// state is taken from stateBeforePause when one was saved, and is otherwise kept.
		if (stateBeforePause == PLAY_STATE_LOAD 
				||stateBeforePause == PLAY_STATE_PLAYING || hasStarted) {//如果onLoad前是被暂停的LOAD或PLAY，则将stateBeforePause作为state
			// For example, pausing while PLAYING and then calling onLoad resumes in PLAYING with
			// the clock resumed, not restarted.
			state = stateBeforePause != PLAY_STATE_NULL ? stateBeforePause : state;
			getPlayTagTracker().resume();
		} else {
			state = PLAY_STATE_LOAD;
			getPlayTagTracker().start();
		}
		stateBeforePause = PLAY_STATE_NULL;

		startHeartbeat();

		LogManager.d("VideoPlayFlow", "onLoad start, end:" + state);
	}

	public void onLogVV(VideoPlayParam vpPara, int mode) {
		// A new parameter set, or logging being inactive, resets the session and continues; an
		// active session with the same parameters returns, so a repeated call logs once.
		if (!isLogEnabled() || !playState.isSameParam(vpPara)) {
			reset();
			state = PLAY_STATE_NULL;
		}else{
			return;
		}
		playState.setParam(vpPara);

		vid = vpPara.videoId;
		site = vpPara.site;
		LogManager.d("VideoPlayFlow", "uri:" + vpPara.videoUrl);
		videoInfo = vpPara.getPlayItem();

		watchMode = mode;
		playId = FormatUtils.valueOf(System.currentTimeMillis());
		if (currentCatonSession == null) {
			currentCatonSession = new CatonTracker(this);
			currentCatonSession.start();
		}
		if (shouldLogForMode(watchMode, false)) {
			playLogItem = vpPara.toLogItem();
			playLogItem.setPlayId(playId);
			playLogItem.setSite(String.valueOf(site));
			playLogItem.setPlayTime("0");
			playLogItem.setMsg("playCount");
			playLogItem.setStartTime(FormatUtils.valueOf(System.currentTimeMillis()));
			Logger.log(playLogItem);
			if (eventCallback != null) {
				eventCallback.onVV(videoInfo);
			}
			LogManager.d("VideoPlayFlow", "send VV, vid:"
					+ vpPara.videoId + ", msg:" + playLogItem.getMsg()
					+ " WatchType: " + playLogItem.getWatchType());
			// Only normal watch mode sends the empty quality item, code 10.
			if (watchMode == WATCH_NORMAL) {
				sendQualityEmpty();
			}

		}

		LogManager.d("VideoPlayFlow", "onLogVV, vid:" + vid + ",mode:" + mode);
	}

	public void setEventCallback(PlayEventCallback callback) {
		eventCallback = callback;
	} 

	public void onStart(VideoPlayParam vpPara, boolean isLook) {
		if (!isLogEnabled()) {
			return;
		}

		int currState = state;

		LogManager.d("VideoPlayFlow", "onStart, state:" + currState
				+ ", mHasStart:" + hasStarted);

		state = PLAY_STATE_PLAYING;
				
		// Only the first move to PLAYING from LOAD or PAUSE counts; hasStarted keeps later resumes
		// from logging again, and a start straight from NULL never sets it.
		if ((currState == PLAY_STATE_LOAD ||currState == PLAY_STATE_PAUSE)  && !hasStarted) {// onStart前，即onLoad后，从无到有,且第一次播放
			hasStarted = true;//已经开始

			// Clock milliseconds become whole seconds, e.g. 2500 ms gives 2.
			realStartTime = toSeconds(getPlayTagTracker().getTime());

				if (shouldLogForMode(watchMode, false)) {
					playLogItem = vpPara.toLogItem();
					playLogItem.setPlayId(playId);
					playLogItem.setMsg("videoStart");
					playLogItem.setPlayTime(FormatUtils.valueOf(realStartTime));
					playLogItem.setStartTime(FormatUtils.valueOf(System
							.currentTimeMillis()));
					Logger.log(playLogItem);

					if (eventCallback != null) {
						eventCallback.onRealVV(videoInfo, (int) realStartTime);
					}
					LogManager.d("VideoPlayFlow",
							"send realVV, vid:" + vpPara.videoId + ", msg:"
									+ playLogItem.getMsg());

					if (watchMode == WATCH_NORMAL) {
						sendCatonZero(realStartTime);
					}
				}
			 
		}
		// Clearing the saved state keeps a later onLoad from restoring a state that is no longer
		// current.
		stateBeforePause = PLAY_STATE_NULL;

		startHeartbeat();

		getPlayTagTracker().resume();
	}

	public void onPause(VideoPlayParam vpPara, boolean isLook, int action) {
		if (!isLogEnabled()) {
			return;
		}
		final int currState = state;
		LogManager.d("VideoPlayFlow", "onPause, state:" + currState);

		// Pausing is only from LOAD or PLAYING, so a second pause keeps the first saved state and
		// the clock is paused once.
		if (currState == PLAY_STATE_LOAD || currState == PLAY_STATE_PLAYING) {// onPause前，可以是LOAD或PLAY
			stateBeforePause = currState;
			state = PLAY_STATE_PAUSE;
			stopHeartbeat();
			getPlayTagTracker().pause();
		}
	}

	public void setDefinition(Definition def) {
		if (playLogItem != null) {
			// FLUENCY maps to 0, HIGH to 1, SUPER to 21 and ORIGINAL to 31; other values leave the
			// item unchanged, and nothing happens before a log item exists.
			if (def == Definition.FLUENCY) {
				playLogItem.setVideoDefinition(0);
			} else if (def == Definition.HIGH) {
				playLogItem.setVideoDefinition(1);
			} else if (def == Definition.SUPER) {
				playLogItem.setVideoDefinition(21);
			} else if (def == Definition.ORIGINAL) {
				playLogItem.setVideoDefinition(31);
			}
		}
	}

	/**
	 * Forwarded only while a tracker exists, between onLogVV and onStop.
	 */
	public void onBufferEvent(String stats, String code) {
		if (currentCatonSession != null) {
			currentCatonSession.onBuffering(stats, code);
		}
	}

	public void setPendingFlag(boolean isPending) {
		pendingFlag = isPending;
	}

	public void onBreakoff() {
		if (playLogItem != null && shouldLogForMode(watchMode, false) ) {
			// The breakoff play time is the clock in seconds minus realStartTime, e.g. 65 s minus
			// 5 gives 60; state and the clock are untouched.
			if(hasStarted){//已经开始
			playLogItem.setPlayId(playId);
			playLogItem.setVideoId(FormatUtils.valueOf(vid));
			playLogItem.setMsg("breakoff");
			long realPlayTime = 0;
			long playedTime = 0;
			
				if (realStartTime != -1) {
					long endTime = getPlayTagTracker().getTime();
					playedTime = toSeconds(endTime) - realStartTime;
				}
			 
			realPlayTime = playedTime;
			playLogItem.setPlayTime(FormatUtils.valueOf(realPlayTime));
			playLogItem.setStartTime(FormatUtils.valueOf(System.currentTimeMillis()));
			Logger.log(playLogItem);
			LogManager.d("VideoPlayFlow", "send breakoff, msg:" + playLogItem.getMsg());
			}
		}
	}

	public void onStop(VideoPlayParam vpPara, boolean isLook, int action) {
		if (!isLogEnabled()) {
			return;
		}
		LogManager.d("VideoPlayFlow", "onStop, state:" + state);
		state = PLAY_STATE_STOP;
		stopHeartbeat();

		// stop ends the shared clock and returns its time, so playDuration is that in seconds
		// minus realStartTime, or 0 when playback never started.
		long endTime = getPlayTagTracker().stop();
		String stopMsg = null;
		
			if (realStartTime != -1) {
				playDuration = toSeconds(endTime) - realStartTime;
			} else {
				playDuration = 0;
			}
		 
		// The chosen message goes both into the end log item and to the quality listener's
		// onRecord.
		if (isLook) {
			stopMsg = "vclose";
		} else {
			stopMsg = "videoends";
		}

		// sendCatonLog stops and drops the tracker, so buffer events after this are ignored until
		// the next onLogVV.
		if (watchMode == WATCH_NORMAL) {
			sendCatonLog(playDuration, action);
		}

		if (shouldLogForMode(watchMode, false) && hasStarted ) {
			playLogItem = vpPara.toLogItem();
			playLogItem.setPlayId(playId);
			playLogItem.setMsg(stopMsg);
			playLogItem.setPlayTime(FormatUtils.valueOf(playDuration));
			playLogItem.setStartTime(FormatUtils.valueOf(System.currentTimeMillis()));
			Logger.log(playLogItem);

			if (eventCallback != null) {
				eventCallback.onEnd(videoInfo, (int) playDuration, isLook);
			}
			LogManager.d("VideoPlayFlow",
					"send play end, vid:" + vpPara.videoId + ", msg:"
							+ playLogItem.getMsg());
		}

		sendCatonRecord(stopMsg, (int) playDuration);
		// reset clears hasStarted and the saved state but leaves state at STOP.
		reset();
	}





	public void setBufferComplete(boolean complete) {
		bufferComplete = complete;
	}

	public boolean isBufferComplete() {
		return bufferComplete;
	}

	public void onBackground() {
		LogManager.d("VideoPlayFlow", "onBackGround");
		if (!isLogEnabled()  ) {
			return;
		} 
		int currState = state;

		// LOAD is saved as LOAD; PLAYING or an existing PAUSE is saved as PLAYING, replacing
		// whatever onPause saved.
		if (currState == PLAY_STATE_PLAYING   || currState == PLAY_STATE_LOAD|| currState == PLAY_STATE_PAUSE) {
			// 加载中记为LOAD，其余记为PLAY，然后进入暂停状态
			if(currState == PLAY_STATE_LOAD ){
				stateBeforePause = PLAY_STATE_LOAD;
			}else{
				stateBeforePause = PLAY_STATE_PLAYING;
			}
			state = PLAY_STATE_PAUSE;
			stopHeartbeat();
			getPlayTagTracker().pause();
			setPendingFlag(true);
		}
	}

	/**
	 * Returns the flag and clears it, so only the first caller after a background sees true.
	 */
	public boolean consumePendingFlag() {
		boolean isPending = pendingFlag;
		if (pendingFlag) {
			setPendingFlag(false);
		}
		return isPending;
	}

	/**
	 * Clears session data but not state, the caton tracker, bufferComplete or backgroundTime.
	 */
	public void reset() {
		LogManager.d("VideoPlayFlow", "destory");

		vid = -1;
		realStartTime = -1;

		playDuration = 0;

		playLogItem = null;
		videoInfo = null;

		playId = "";

		watchMode = WATCH_NORMAL;
		hasStarted = false;
		stateBeforePause = PLAY_STATE_NULL;
		setPendingFlag(false);
		playState.clear();
	}


	void sendCatonRecord(String msg, int playTime) {
		if (playQualityListener != null && canShowLog()) {
			playQualityListener.onRecord(msg, playTime);
		}
	}
	
	/**
	 * The second argument, or 0 when empty, is stored as the duration. params is a pipe-separated
	 * list of key=value pairs; known keys are copied, duFile and cdnFile URL-encoded, later
	 * duplicates overwrite earlier ones and unknown keys are ignored, e.g. code=12|httpcode=404
	 * sets code 12 and HTTP code 404. Fields from the current playLogItem are copied when one
	 * exists.
	 */
	final PlayQualityLogItem buildPlayQualityItem(String params,
			String duration, int bufferNum, String playTime) {
		PlayQualityLogItem item = new PlayQualityLogItem();

		if (TextUtils.isEmpty(duration)) {
			duration = "0";
		}
		item.setDuration(duration);
		item.setBufferNum(bufferNum);
		if (playLogItem != null) {
			item.setPlayerType(playLogItem.getPlayerType());
			item.setAlbumId(playLogItem.getAlbumId());
			item.setVideoId(playLogItem.getVideoId());
			item.setLivePlayType(playLogItem.getLivePlayType());
			item.setVideoDefinition(playLogItem.getVideoDefinition());
			item.setGlobleCategoryCode(playLogItem.getGlobleCategoryCode());
			item.setVtype(playLogItem.getVtype());
		}

		if (!TextUtils.isEmpty(params)) {
			String[] data = params.split("\\|");
			if (data != null) {
				for (String kv : data) {
					String[] pair = splitKeyValue(kv);
					if ("code".equals(pair[0])) {
						item.setCode(pair[1]);
					} else if ("error".equals(pair[0])) {
						item.setError(pair[1]);
					} else if ("cdnid".equals(pair[0])) {
						item.setCdnId(pair[1]);
					} else if ("cdnip".equals(pair[0])) {
						item.setCdnIp(pair[1]);
					} else if ("clientip".equals(pair[0])) {
						item.setClientIp(pair[1]);
					} else if ("duFile".equals(pair[0])) {
						item.setDuFile(URLEncoder.encode(pair[1]));
					} else if ("cdnFile".equals(pair[0])) {
						item.setCdnFile(URLEncoder.encode(pair[1]));
					} else if ("httpcode".equals(pair[0])) {
						item.setHttpCode(pair[1]);
					}
				}
			}
		}

		item.setPlayId(playId);
		return item;
	}

	private String[] splitKeyValue(String str) {
		// Splits at the first '=' so a=b=c gives key a and value b=c; a segment with no '=' gets
		// an empty key and matches none of the known keys.
		int idx = str.indexOf("=");
		if (idx == -1) {
			return new String[] { "", str };
		}
		String key = str.substring(0, idx);
		String value = str.substring(idx + 1);
		return new String[] { key, value == null ? "" : value };
	}

	/**
	 * Returns the value of the first error pair, or an empty string when there is none.
	 */
	private String parseErrorCode(String params) {
		String code = "";
		if (!TextUtils.isEmpty(params)) {
			String[] data = params.split("\\|");
			if (data != null) {
				for (String kv : data) {
					String[] pair = splitKeyValue(kv);
					if ("error".equals(pair[0])) {
						code = pair[1];
						break;
					}
				}
			}
		}
		return code;
	}

	long toSeconds(long ms) {
		// Integer division truncates, so 1999 ms gives 1.
		return ms / 1000;
	}

	boolean shouldLogForMode(int mode, boolean isLive) {
		// Mode 0 always logs and mode 2 never does; other modes log unless live, and every caller
		// here passes false for live.
		if (mode == WATCH_NORMAL) {//当模式为0时，发送打点
			return true;
		} else if (mode == WATCH_REAL) {//当模式为2时，不发送打点
			return false;
		}
		return !isLive;//其余模式，直播时不发送打点
	}

	private boolean canShowLog() {
		return LogManager.canShow();
	}

	
	private boolean isLogEnabled() {
		return playState.isActive();
	}

	private void startHeartbeat() {
		heartbeat.startHeartbeat();
	}

	private void stopHeartbeat() {
		heartbeat.stopHeartbeat();
	}

	final PlayTagTracker getPlayTagTracker() {
		// Every call fetches the tracker by the same fixed tag, so load, start, pause and stop all
		// act on one shared clock.
		return ClockUtils.getTracker("com.sohu.app.tag.video_play");
	}

	private void sendCatonLog(long duration, int action) {
		if (currentCatonSession != null) {
			 
			PlayQualityLogItem item;
			String errorCode = "";
			// The error code is read before stop, which clears the pending event.
			if (currentCatonSession.currentEvent != null) {
				errorCode = parseErrorCode(currentCatonSession.currentEvent.params);
			}

			int catonCount = currentCatonSession.catonCount;

			// stop reports a pending event and returns true, which adds one to the count, e.g. 2
			// earlier reports plus a pending event gives 3.
			boolean isEventNotHandled = currentCatonSession.stop();
			if (isEventNotHandled) {
				catonCount++;
			}

			item = buildPlayQualityItem(null, FormatUtils.valueOf(duration), 0, "0");

			String code = "7";
			// Actions 0 and 1 send code 8 with the error code and an action-specific other value;
			// any other action sends code 7.
			if (action == 0 || action == 1) {
				code = "8";
				item.setError(errorCode);
				item.setOther(action == 0 ? "10088" : "10087");
			}
			item.setCode(code);
			item.setCatonTime(FormatUtils.valueOf(catonCount));
			Logger.log(item);

			currentCatonSession = null;
		}
	}

	private void sendCatonZero(long duration) {
		PlayQualityLogItem item = buildPlayQualityItem(null,
				FormatUtils.valueOf(duration), 0, "0");
		item.setCode("5");
		item.setCatonTime("0");
		Logger.log(item);
	}

	private void sendQualityEmpty() {
		PlayQualityLogItem item = buildPlayQualityItem(null, "", 0, "0");
		item.setCode("10");
		item.setCatonTime("0");
		Logger.log(item);
	}
	/**
	 *    记录进入后台的时间
	 */
	public void markBackgroundTime() {
		// Read by flushBuffering to measure how long the app has been in the background.
		backgroundTime = ClockUtils.currentTime();
	}
	/**
	 *    如果当前缓冲事件是卡顿，以进入后台后经过的时间上报卡顿记录
	 */
	public void flushBuffering() {
		// Only a pending event that isCaton is flushed; its duration is the seconds since
		// markBackgroundTime, or 0 when no time was marked or the clock went back, e.g. 7300 ms
		// gives 7.
		if (currentCatonSession == null) {
			return;
		}
		BufferEvent bufferEvent = currentCatonSession.currentEvent;
		if (bufferEvent == null || !bufferEvent.isCaton()) {
			return;
		}
		
		long playDuration = 0;
		if(backgroundTime != 0) {
			long currentMilli = ClockUtils.currentTime() - backgroundTime;
			if (currentMilli >= 0) {
		    	playDuration = toSeconds(currentMilli);
		    }
		}

		currentCatonSession.report(bufferEvent.params, bufferEvent.code,				
				FormatUtils.valueOf(playDuration), true);  

		// Clearing the event and the mark stops onStop from reporting the same event again.
		currentCatonSession.currentEvent = null;
		backgroundTime = 0;
	}

	/**
	 * Watch modes checked by shouldLogForMode; the play states below are the values held by state
	 * and stateBeforePause.
	 */
	private static final int WATCH_NORMAL = 0;
	private static final int WATCH_REAL = 2;

	static final int PLAY_STATE_NULL = 0;
	static final int PLAY_STATE_LOAD = 1;
	static final int PLAY_STATE_PLAYING = 2;
	static final int PLAY_STATE_PAUSE = 3;
	static final int PLAY_STATE_STOP = 4;

}
