/*
 * Abstract base for players that owns the playback state machine, the auto-play flag, the render
 * mode and the listener references. The state is a plain integer guarded by `stateLock`.
 * `setState` reports real changes to `stateChangeListener`, and the `is...` predicates all read
 * through `getState`. Subclasses supply the data source, the transport controls, the metrics and
 * `release`, and drive the state through these methods. Listener fields are set by simple setters
 * and read directly by subclass code.
 */
package com.valsaro.base.player;

abstract public class PlayerBase {

	/**
	 * Set by subclass constructors: `SystemPlayer` uses 0 and `SohuPlayer` uses 1.
	 */
	private int playerType;
	/**
	 * True from construction and after subclass resets; consulted when preparation finishes to
	 * decide whether playback starts at once.
	 */
	protected boolean autoPlay;
	/**
	 * Guards only the `state` field; the listener fields are written and read without it.
	 */
	private final Object stateLock = new Object();
	// 0 空闲, 1 准备中, 2 已准备, 3 暂停, 4 播放中, 5 播放完毕
	private int state = 0;

	protected VideoSizeListener videoSizeListener;
	protected ProgressListener2 progressListener;
	protected PreparedListener preparedListener;
	protected ErrorListener errorListener;
	protected DisplayListener displayListener;
	protected CompletionListener completionListener;
	protected SubtitleListener subtitleListener;
	protected BufferingListener bufferingListener;
	protected StateChangeListener stateChangeListener;
	protected ViewListener viewListener;
	protected InfoListener infoListener;
	
	// 为 0 时由播放器创建视频视图
	protected int renderMode = 0;

	public PlayerBase() {
		autoPlay = true;
	}

	public int getPlayerType() {
		return playerType;
	}

	protected void setPlayerType(int playerType) {
		this.playerType = playerType;
	}

	/**
	 * 设置PlayerState
	 * 
	 * @param state
	 */
	public void setState(int state, boolean doCallBack) {

		// The listener is called only when doCallBack is true and the value really changed. It is
		// called outside the lock, so it may call back into the player without blocking. It
		// receives the value this call set, even if a concurrent setState has since changed it.
		int oldState;
		synchronized (stateLock) {
			oldState = this.state;
			this.state = state;
		}
		if (doCallBack) {
			if (oldState != state && stateChangeListener != null) {
				stateChangeListener.onStateChanged(this, state);
			}
		}
	}

	public void setBufferingListener(BufferingListener bufferingListener) {
		this.bufferingListener = bufferingListener;
	}

	public void setSubtitleListener(SubtitleListener subtitleListener) {
		this.subtitleListener = subtitleListener;
	}

	public void setCompletionListener(CompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	public void setDisplayListener(DisplayListener displayListener) {
		this.displayListener = displayListener;
	}

	public void setErrorListener(ErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	public void setPreparedListener(PreparedListener preparedListener) {
		this.preparedListener = preparedListener;
	}

	public void setInfoListener(InfoListener infoListener) {
		this.infoListener = infoListener;
	}

	public void setProgressListener(ProgressListener2 progressListener) {
		this.progressListener = progressListener;
	}

	public void setStateChangeListener(StateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}

	public void setVideoSizeListener(VideoSizeListener videoSizeListener) {
		this.videoSizeListener = videoSizeListener;
	}

	public void setViewListener(ViewListener viewListener) {
		this.viewListener = viewListener;
	}

	abstract public void setDataSource(String path, int startPosSec,
			int videoType, boolean isAsync,int decodeType);

	abstract public void setVolume(Float left, Float right);

	public void setAutoPlay(boolean auto) {
		autoPlay = auto;
	}

	/**
	 * 获取PlayerState
	 */
	public int getState() {
		// Reading under the same lock as `setState` gives other threads the latest written value.
		synchronized (stateLock) {
			return state;
		}
	}

	/**
	 * 设置PlayerState
	 * 
	 * @param state
	 */
	public void setState(int state) {
		// This form always asks for the state-change callback; release and reset paths use the
		// two-argument form with false to stay silent.
		this.setState(state, true);
	}

	public void setRenderMode(int mode) {
		this.renderMode = mode;
	}

	/**
	 * 播放中
	 * 
	 * @return
	 */
	public boolean isPlaying() {
		return getState() == 4;
	}

	/**
	 * 跳到指定的时间点进行播放
	 * 
	 * @param msec
	 *            （毫秒）
	 */
	abstract public void seekTo(int msec);

	/**
	 * 对应的PlayerState
	 * 
	 * @return
	 */
	public boolean isPreparing2() {
		return getState() == 1;
	}

	public boolean isPrepared() {
		return getState() == 2;
	}

	public boolean isPaused() {
		return getState() == 3;
	}

	/**
	 * Only state 0 counts as stopped; after completion the state is 5, so both this and
	 * `isPlaying()` return false.
	 */
	public boolean isStopped() {
		return getState() == 0;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	// ------------------------ 操作

	abstract public void start2();

	abstract public void stop2();

	abstract public void pause2();

	// ------------------------ 相关数值

	abstract public int getVideoWidth();

	abstract public int getVideoHeight();

	abstract public int getCurrentPosition();

	abstract public int getDuration();

	/**
	 * 对现有的播放器进行回收
	 */
	abstract public void release();

	/**
	 * 清除事件监听
	 */
	protected void clearListeners() {
		bufferingListener = null;
		subtitleListener = null;
		completionListener = null;
		displayListener = null;
		errorListener = null;
		preparedListener = null;
		progressListener = null;
		videoSizeListener = null;
	}

	abstract public int getBufferPercent();
	
	abstract public int getCurrentSpeed();

}
