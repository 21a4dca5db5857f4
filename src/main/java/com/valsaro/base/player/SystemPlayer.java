/*
 * Plays media through Android's `MediaPlayer` and maps its lifecycle onto the `PlayerBase` state
 * machine. The 5-argument `setDataSource` stores the open parameters. In render mode 0 it only
 * creates a `SystemVideoView` and registers `surfaceCallback`; in other modes it opens at once.
 * `openAndPrepare` rebuilds the media player and sets it up, and an asynchronous prepare is
 * watched by a 10-second message on `timeoutHandler`. If `checkPrepareTimeout` finds the state
 * still at 1, or any step of the open throws, the player is reset and `errorListener` is told.
 */
package com.valsaro.base.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.valsaro.base.log.LogManager;
import com.valsaro.base.utils.AppContext;
import com.valsaro.base.widget.SystemVideoView;

import java.io.IOException;

public class SystemPlayer extends PlayerBase {

	private static final String TAG = "SystemPlayer";

	private MediaPlayer mediaPlayer;
	/**
	 * Holds the start position given to the 4-argument `setDataSource`; nothing in this class
	 * seeks to it.
	 */
	int seekPos = 0;

	Handler timeoutHandler = new PrepareTimeoutHandler(this);

	final OnPreparedListener onPreparedListener = new PreparedListenerImpl(this);
	final OnCompletionListener onCompletionListener = new SystemCompletionListener(this);
	final OnBufferingUpdateListener onBufferingUpdateListener = new BufferingUpdateListenerImpl(
			this);
	final OnSeekCompleteListener onSeekCompleteListener = new SeekCompleteListenerImpl(this);
	final OnVideoSizeChangedListener onVideoSizeChangedListener = new VideoSizeListenerImpl(this);
	final OnErrorListener onErrorListener = new ErrorListenerImpl(this);
	SystemVideoView videoView;
	boolean dataSourceSet = false;
	private String path;
	int startPos;
	private int videoType;
	private int decodeType;
	private boolean isAsync;
	private SurfaceHolder.Callback surfaceCallback = new SurfaceCallbackImpl(this);

	public SystemPlayer() {
		setPlayerType(0);
		initMediaPlayer();
	}

	/**
	 * Cancelling first ensures at most one timeout message is pending per prepare.
	 */
	private void startPrepareTimeoutMonitor() {
		LogManager.d(TAG, "startPrepareAsyncTimeOutMonitor");
		cancelPrepareTimeoutMonitor();
		// 10 秒内未准备好视为超时
		timeoutHandler.sendEmptyMessageDelayed(20001, 10000L);
	}

	private void cancelPrepareTimeoutMonitor() {
		if (timeoutHandler.hasMessages(20001)) {
			LogManager.d(TAG, "remove MSG_PREPARE_ASYNC_TIME_OUT message");
			timeoutHandler.removeMessages(20001);
		}
	}

	/**
	 * 准备超时时间的判断
	 */
	final void checkPrepareTimeout() {
		LogManager.d(TAG, "prepareAsyncTimeOutMonitor :: isPreparing() : "
				+ isPreparing2());
		if (isPreparing2()) {
			LogManager.e(TAG, "prepareAsyncTimeOutMonitor, playerError! ");
			handlePrepareError();
		}
	}

	/**
	 * Registers all six listener objects on each newly created `MediaPlayer`, so a rebuilt
	 * instance reports events the same way.
	 */
	private void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
		mediaPlayer.setOnCompletionListener(onCompletionListener);
		mediaPlayer.setOnErrorListener(onErrorListener);
		mediaPlayer.setOnPreparedListener(onPreparedListener);
		mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
		mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
	}

	/**
	 * The reset happens first, so the error listener sees state 0, auto-play back on and no
	 * pending timeout.
	 */
	private void handlePrepareError() {
		reset();
		if (errorListener != null) {
			errorListener.onError(this, 1, -1004);
		}
	}

	public void setDisplay(SurfaceHolder surfaceHolder) {
		mediaPlayer.setDisplay(surfaceHolder);
	}

	@Override
	public void setVolume(Float left, Float right) {
		mediaPlayer.setVolume(left, right);
	}

	/**
	 * Only `path` reaches `MediaPlayer`; `videoType` and `decodeType` are just logged.
	 */
	public void setDataSource(String path, int startPos, int videoType, int decodeType)
			throws IOException {
		LogManager.d(TAG, "path:" + path + ",startPos:" + startPos + ",videoType:"
				+ videoType + ",decodeType:" + decodeType);
		LogManager.d(TAG, "path:" + path);
		LogManager.d("SohuSDKPlayer", "SystemPlayer => setDataSource : " + path);
		mediaPlayer.setDataSource(path);
		seekPos = startPos;
	}

	/**
	 * Unlike `SohuPlayer`, render mode 0 here does not open; it waits on the view's surface
	 * callback, while other modes open immediately.
	 */
	@Override
	public void setDataSource(String path, int startPosSec, int videoType, boolean isAsync,int decodeType) {
		this.path = path;
		this.startPos = startPosSec;
		this.videoType = videoType;
		this.decodeType = decodeType;
		this.isAsync = isAsync;
		dataSourceSet = true;
		if (renderMode == 0) {
			videoView = new SystemVideoView(AppContext.getContext());
			videoView.getHolder().addCallback(surfaceCallback);
			if (viewListener != null) {
				viewListener.onViewCreated(videoView);
			}
		} else {
			openAndPrepare();
		}
	}

	public void setScreenOnWhilePlaying(boolean isScreenOn) {
		mediaPlayer.setScreenOnWhilePlaying(isScreenOn);
	}

	@Override
	public void seekTo(int msec) {
		LogManager.d(TAG, "seekTo, msec:" + msec);
		// `getDuration` is 0 outside states 2 to 4, so while preparing a call such as
		// `seekTo(5000)` fails 5000 <= 0 and is dropped.
		if (msec <= getDuration()) {
			mediaPlayer.seekTo(msec);
		}
	}

	/**
	 * Blocks until `MediaPlayer` is prepared or throws, and starts no timeout monitor.
	 */
	public void prepare(int startPos) throws IOException {
		LogManager.d(TAG, "prepare, sec:" + startPos);
		setState(1);
		mediaPlayer.prepare();
	}

	/**
	 * The monitor is armed before `prepareAsync` so even an immediate stall is covered.
	 */
	public void prepareAsync(int startPos) {
		LogManager.d(TAG, "prepareAsync, sec:" + startPos);
		setState(1);
		startPrepareTimeoutMonitor();
		mediaPlayer.prepareAsync();
	}

	public void setAudioStreamType(int audioStreamType) {
		mediaPlayer.setAudioStreamType(audioStreamType);
	}

	/**
	 * State 4 is set right after `start` without checking its outcome.
	 */
	@Override
	public void start2() {
		LogManager.d(TAG, "start");
		if (!isPlaying()) {
			mediaPlayer.start();
			setState(4);
		}
	}

	/**
	 * If `stop` throws `IllegalStateException`, the state stays unchanged and the reset is
	 * skipped.
	 */
	@Override
	public void stop2() {
		LogManager.d(TAG, "stop");
		try {
			mediaPlayer.stop();
			setState(0);
			mediaPlayer.reset();
		} catch (IllegalStateException e) {
			LogManager.e(TAG, e.toString());
		}

	}

	@Override
	public void pause2() {
		LogManager.d(TAG, "pause");
		if (isPlaying()) {
			mediaPlayer.pause();
			setState(3);
		}

	}

	@Override
	public int getVideoWidth() {
		return mediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mediaPlayer.getVideoHeight();
	}

	@Override
	public int getCurrentPosition() {
		// Position and duration are queried only in prepared, paused or playing states; any other
		// state returns 0.
		return isPlaying() || isPaused() || isPrepared() ? mediaPlayer
				.getCurrentPosition() : 0;
	}

	@Override
	public int getDuration() {
		return isPlaying() || isPaused() || isPrepared() ? mediaPlayer
				.getDuration() : 0;
	}

	/**
	 * Cancelling the monitor prevents a pending timeout from resetting a released player; the
	 * state goes to 0 with no callback.
	 */
	@Override
	public void release() {
		mediaPlayer.release();
		clearListeners();
		setState(0, false);
		cancelPrepareTimeoutMonitor();
	}

	@Override
	public int getBufferPercent() {
		return 0;
	}

	@Override
	public int getCurrentSpeed() {
		return 0;
	}

	/**
	 * Exceptions from the native reset are logged and swallowed, so the state, auto-play flag and
	 * monitor are still restored.
	 */
	public void reset() {
		try {
			mediaPlayer.reset();
		} catch (Exception e) {
			LogManager.d(TAG, e.getMessage());
		}
		setAutoPlay(true);
		setState(0, false);
		cancelPrepareTimeoutMonitor();
	}

	/**
	 * Requires the fields stored by the 5-argument `setDataSource`, and in render mode 0 also the
	 * `videoView` created there.
	 */
	void openAndPrepare() {
		// Each open releases the previous MediaPlayer, builds a new one and registers all listeners on it.
		mediaPlayer.release();
		initMediaPlayer();
		boolean ok = true;
		try {
			setDataSource(path, startPos, videoType, decodeType);
			if (renderMode == 0) {
				setDisplay(videoView.getHolder());
			}
			setAudioStreamType(AudioManager.STREAM_MUSIC);
			setScreenOnWhilePlaying(true);
			if (isAsync) {
				prepareAsync(startPos);
			} else {
				prepare(startPos);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			ok = false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			ok = false;
		} catch (IOException e) {
			e.printStackTrace();
			ok = false;
		}
		// After an `IllegalArgumentException`, `IllegalStateException` or `IOException` at any
		// step, the player is reset and error (0, 0) is reported.
		if (!ok) {
			reset();
			if (errorListener != null) {
				errorListener.onError(this, 0, 0);
			}
		}
	}

}
