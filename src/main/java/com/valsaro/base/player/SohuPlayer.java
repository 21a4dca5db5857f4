/*
 * Plays media through the shared `SohuMediaPlayer` instance and maps its results onto the
 * `PlayerBase` state machine. The 5-argument `setDataSource` stores the open parameters. With any
 * render mode other than 0 it does nothing further. `openAndPrepare` re-applies the native
 * configuration, drops pending handler messages, sets source and display, enables screen-on and
 * prepares synchronously or asynchronously, leaving the state at 1. Native events reach
 * `ListenerHandler` through `playerListener` and carry the state on to 2, 3 or 5, while `start2`,
 * `pause2` and `stop2` set 4, 3 and 0 when the native call succeeds. After `release` the media
 * player reference is null, so most calls become no-ops.
 */
package com.valsaro.base.player;

import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.sohu.player.SohuMediaPlayer;
import com.sohu.player.SohuMediaPlayerListener;
import com.sohu.player.SohuPlayerSetting;
import com.valsaro.base.config.PartnerConfig;
import com.valsaro.base.so.LibraryManager;
import com.valsaro.base.log.LogManager;
import com.valsaro.base.utils.AppContext;
import com.valsaro.base.widget.ValsaRoView;

import java.io.File;

/**
 * Player backed by the shared SohuMediaPlayer instance. With renderMode 0 it creates its own
 * ValsaRoView and opens the source right away.
 */
public class SohuPlayer extends PlayerBase {

	private static final String TAG = "SohuPlayer";

	private PowerManager.WakeLock wakeLock = null;
	/**
	 * The surface keeps the screen on only when this flag and `keepAwake` are both true.
	 */
	private boolean screenOnWhilePlaying;

	private boolean keepAwake;
	SohuMediaPlayer mediaPlayer = null;

	/**
	 * A no-argument `Handler` binds to the looper of the thread that constructs this player, and
	 * that thread must have one.
	 */
	Handler listenerHandler = new ListenerHandler(this);

	private SohuMediaPlayerListener playerListener = new SohuPlayerListener(this);
	private SurfaceHolder surfaceHolder;
	private String path;
	private int startPos;
	private int videoType;
	private int decodeType;
	ValsaRoView videoView;
	private boolean dataSourceSet = false;
	private boolean isAsync;

	public SohuPlayer() {
		setPlayerType(1);
		initPlayer();
	}

	/**
	 * Acquires or releases the wake lock only when its held state differs from the request, then
	 * records the request and refreshes the surface screen-on flag.
	 */
	private void stayAwake(boolean awake) {
		LogManager.d(TAG, "stayAwake, awake:" + awake);
		if (wakeLock != null) {
			if (awake && !wakeLock.isHeld()) {
				wakeLock.acquire();
			} else if (!awake && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
		keepAwake = awake;
		updateSurfaceScreenOn();
	}

	public static boolean isSupported() {
		return SohuMediaPlayer.isSupportSohuPlayer();
	}

	private static final String libraryName = "libsohuplayer_jni.so";

	/**
	 * `mediaPlayer` is assigned even when the native player is unsupported, so the null checks
	 * elsewhere pass but no configuration is applied. `openAndPrepare` calls this again,
	 * re-applying the temp path, listener and library root on every open.
	 */
	private void initPlayer() {
		mediaPlayer = SohuMediaPlayer.getInstance();
		if (!SohuMediaPlayer.isSupportSohuPlayer()) {
			LogManager.d(TAG, "SohuMediaPlayer is not supported");
		} else {
			String dataDir = AppContext.getInstance().getDataDir() + File.separator;
			LogManager.d(TAG, "data dir:" + dataDir);
			mediaPlayer.setDebugInfo(PartnerConfig.sdkEnabled);
			mediaPlayer.setTempPath(dataDir);
			mediaPlayer.setPlayListener(playerListener);
			mediaPlayer.setPacketRoot(getPackageRoot(), Build.VERSION.SDK_INT, SohuPlayerSetting.getRenderType());
			mediaPlayer.init(960, 480);
		}
	}

	/**
	 * Searches in this order. First, if the loader directory holds the library, that directory,
	 * taken as the file's parent, is returned. Next, if dataDir/lib holds it, the data directory
	 * itself with a trailing separator is returned, not its lib subdirectory. Otherwise "/system/"
	 * is returned.
	 */
	private String getPackageRoot() {
		String root = LibraryManager.getSoLoadDir();
		if (!TextUtils.isEmpty(root)) {
			File f = new File(root + File.separator + libraryName);
			if (f.exists()) {
				root = f.getParent();
				LogManager.d(TAG, "getPackageRoot:" + root);
				return root;
			}
		}
		root = AppContext.getInstance().getDataDir() + File.separator;
		File file = new File(root + "lib" + File.separator + libraryName);
		if (file.exists()) {
			LogManager.d(TAG, "so file exist in dataDir's lib, so package root:" + root);
		} else {
			root = "/system/";
		}
		return root;
	}

	private void updateSurfaceScreenOn() {
		LogManager.d(TAG, "updateSurfaceScreenOn");
		if (surfaceHolder != null) {
			surfaceHolder.setKeepScreenOn(screenOnWhilePlaying && keepAwake);
		}
	}

	/**
	 * The holder is kept only for the screen-on flag; the native player receives `videoView`,
	 * which is null unless render mode 0 created it.
	 */
	public void setDisplay(SurfaceHolder surfaceHolder) {
		LogManager.d(TAG, "setDisplay");
		this.surfaceHolder = surfaceHolder;
		if (surfaceHolder != null) {
			surfaceHolder.getSurface();
		}

		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(videoView);
		}
		updateSurfaceScreenOn();
	}

	@Override
	public void setVolume(Float left, Float right) {
	}

	/**
	 * The native call always receives 3 as the video type; the `videoType` argument is only
	 * logged.
	 */
	public void setDataSource(String path, int startPos, int videoType, int decodeType) {
		LogManager.d(TAG,
				"setDataSource, path:" + path + ", startPos:" + startPos + ", videoType:" + videoType);
		if (mediaPlayer != null) {
			mediaPlayer.setDataSource(path, startPos, 3, decodeType);
		}
	}

	/**
	 * Does nothing after `release`, because `mediaPlayer` is then null.
	 */
	@Override
	public void setDataSource(String path, int startPosSec, int videoType, boolean isAsync,int decodeType) {
		if (mediaPlayer != null) {
			this.path = path;
			this.startPos = startPosSec;
			this.videoType = videoType;
			this.decodeType =decodeType;
			this.isAsync = isAsync;
			dataSourceSet = true;
			if (renderMode == 0) {
				videoView = new ValsaRoView(AppContext.getContext());
				if (viewListener != null) {
					viewListener.onViewCreated(videoView);
				}
				openAndPrepare();
			}
		}
	}

	/**
	 * Acts only when the value changes, so repeated calls with the same value skip the surface
	 * update.
	 */
	public void setScreenOnWhilePlaying2(boolean value) {
		LogManager.d(TAG, "setScreenOnWhilePlaying, screenOn:" + value);
		if (this.screenOnWhilePlaying != value) {
			if (value && surfaceHolder == null) {
				LogManager.w("setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
			}
			this.screenOnWhilePlaying = value;
			updateSurfaceScreenOn();
		}
	}

	@Override
	public void seekTo(int msec) {
		LogManager.d(TAG, "seekTo, msec:" + msec);
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(msec);
		}
	}

	/**
	 * State 1 is set before the native call; the move to 2 arrives later as a prepared message
	 * through `ListenerHandler`.
	 */
	public void prepare(int startPos) {
		LogManager.d(TAG, "prepare, sec:" + startPos);
		if (mediaPlayer != null) {
			setState(1);
			mediaPlayer.prepare(startPos);
		}
	}

	public void prepareAsync(int startPos) {
		LogManager.d(TAG, "prepareAsync, sec" + startPos);
		if (mediaPlayer != null) {
			setState(1);
			mediaPlayer.prepareAsync(startPos);
		}
	}

	public void setAudioStreamType(int type) {
	}

	/**
	 * The wake lock is requested before playing, even if the native play then fails or the media
	 * player is null; state 4 is set only when play returns true.
	 */
	@Override
	public void start2() {
		LogManager.d(TAG, "start()");
		if (!isPlaying()) {
			stayAwake(true);
			if (mediaPlayer != null) {
				if (mediaPlayer.play()) {
					setState(4);
				}
			}
		}
	}

	/**
	 * Always drops the wake request; the state becomes 0 only if the native stop reports success.
	 */
	@Override
	public void stop2() {
		LogManager.d(TAG, "stop()");
		stayAwake(false);
		if (mediaPlayer != null) {
			if (mediaPlayer.stop()) {
				setState(0);
			}
		}
	}

	/**
	 * Has no effect unless the state is 4.
	 */
	@Override
	public void pause2() {
		LogManager.d(TAG, "pause()");
		if (isPlaying()) {
			stayAwake(false);
			if (mediaPlayer != null) {
				if (mediaPlayer.pause()) {
					LogManager.d(TAG, "mSohuMediaPlayer.pause()");
					setState(3);
				}
			}
		}
	}

	@Override
	public int getVideoWidth() {
		int result = 0;
		if (mediaPlayer != null) {
			result = mediaPlayer.getVideoWidth();
		}
		LogManager.d(TAG, "getVideoWidth:" + result);
		return result;
	}

	@Override
	public int getVideoHeight() {
		int result = 0;
		if (mediaPlayer != null) {
			result = mediaPlayer.getVideoHeight();
		}
		LogManager.d(TAG, "getVideoHeight:" + result);
		return result;
	}

	/**
	 * Negative native positions are clamped to 0, and so are durations below.
	 */
	@Override
	public int getCurrentPosition() {
		int result = 0;
		if (mediaPlayer != null) {
			result = mediaPlayer.getPlayPostion();
		}
		return (result >= 0) ? result : 0;
	}

	@Override
	public int getDuration() {
		int result = 0;
		if (mediaPlayer != null) {
			result = mediaPlayer.getDuration();
		}
		return result >= 0 ? result : 0;
	}

	/**
	 * Turns screen-on off and clears listeners before the native release, then nulls the reference
	 * and sets state 0 without a callback. A state-change listener is not told of this final
	 * transition.
	 */
	@Override
	public void release() {
		LogManager.d(TAG, "release");
		stayAwake(false);
		updateSurfaceScreenOn();
		clearListeners();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		surfaceHolder = null;
		wakeLock = null;
		setState(0, false);
	}

	/**
	 * Always 0 for this player.
	 */
	@Override
	public int getBufferPercent() {
		return 0;
	}

	@Override
	public int getCurrentSpeed() {
		if (mediaPlayer == null) {
			return 0;
		}
		return mediaPlayer.GetCurrentSpeed();
	}

	/**
	 * Removing every pending message stops queued events from a previous source from reaching the
	 * listeners of the new one.
	 */
	public void reset2() {
		LogManager.d(TAG, "reset()");
		setAutoPlay(true);
		listenerHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Requires `path` and the other open parameters stored by the 5-argument `setDataSource`.
	 * `IllegalArgumentException` and `IllegalStateException` thrown during the open are printed
	 * and not reported to `errorListener`.
	 */
	void openAndPrepare() {
		initPlayer();
		reset2();
		try {
			setDataSource(path, startPos, videoType, decodeType);
			// `videoView` exists only in render mode 0, where `setDataSource` created it.
			if (renderMode == 0) {
				setDisplay(videoView.getHolder());
			}
			setAudioStreamType(AudioManager.STREAM_MUSIC);
			setScreenOnWhilePlaying2(true);
			LogManager.d(TAG, "************isAsync:"+isAsync);
			if (isAsync) {
				prepareAsync(startPos);
			} else {
				prepare(startPos);
			}
			LogManager.d(TAG, "************after prepare:"+isAsync);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

}
