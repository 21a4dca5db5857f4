/*
 * Declares the controls a player implementation offers: play, pause, stop, seek, next, indexed URL
 * playback, mode, duration, position and release. It also holds a shared set of integer player
 * message codes, which are implicitly public static final as interface fields.
 */
package com.evraren.player.play;

/**
 * 定义播放器行为接口
 *
 */
public interface IPlayerAdapter {




	/**
	 * The message codes span 0x65 to 0x80 and each value is distinct, but 0x76, 0x77 and 0x79 are
	 * skipped.
	 */
	public int  FONE_PLAYER_MSG_PLAYER_PREPARED = 0x65;
    public int  FONE_PLAYER_MSG_PLAYER_PLAYING_PAUSE = 0x66;
    public int  FONE_PLAYER_MSG_PLAYER_PREPARING = 0x67;
    public int  FONE_PLAYER_MSG_PLAYER_PLAY_COMPLETION = 0x68;
    public int  FONE_PLAYER_MSG_AIRONE_START = 0x6A;
    public int  FONE_PLAYER_MSG_AIRONE_STOPED = 0x6C;
    public int  FONE_PLAYER_MSG_UPDATE_UI_DATA = 0x6B;
    public int  FONE_PLAYER_MSG_AIRONE_NEXT_SUCCESS = 0x6D;    
    public int  FONE_PLAYER_MSG_VIDEO_GET_FAILURE = 0x6E;
    public int  FONE_PLAYER_MSG_VIDEO_FROM_CHANGED = 0x6F;
    public int  FONE_PLAYER_MSG_PLAYER_UPDATE_SUBTITLE = 0x70;
    public int  FONE_PLAYER_MSG_PLAYER_UPDATE_SURFACEVIEW= 0x71;
    public int  FONE_PLAYER_MSG_PLAYER_SERIES_NEXT= 0x72;
    public int  FONE_PLAYER_MSG_AIRONE_OPEN_ERROR= 0x73;
    public int  FONE_PLAYER_MSG_RESUME_PLAY_PROGRESS= 0x74;
    public int  FONE_PLAYER_MSG_BUFFERING_PROGRESS= 0x75;
    public int  FONE_PLAYER_MSG_PLAY_TIMEOUT= 0x78;
    public int  FONE_PLAYER_MSG_PLAYER_OPEN_FAILED= 0x7A;
    /**
     * 0x7C is declared before 0x7B, so declaration order is not numeric order.
     */
    public int  FONE_PLAYER_MSG_BUFFERING_START= 0x7C;
    public int  FONE_PLAYER_MSG_AIRONE_NO_NEXT= 0x7B;
    public int  FONE_PLAYER_MSG_SHOW_VIP_PAGE= 0x7D;
  
    public int  FONE_PLAYER_MSG_AIRONE_TRANSLATION= 0x7E; 
    public int  FONE_PLAYER_MSG_VIDEO_OUT_LINE_TOAST= 0x7F; 
    public int  FONE_PLAYER_MSG_PLAYER_OPEN_SUCCESS = 0x80;
	
	/**
	 * The value is in milliseconds: 20 * 1000 = 20000, which is 20 seconds.
	 */
	public int PLAYER_PLAY_TIMEOUT_TIME = 20 * 1000;
	
	
	void play();

	boolean isPlaying();

	void pause();

	void stop();

	// 播放指定的url的视频，从index指定的个数开始播放
	void playUrl(final int index, final String... urls);

	void next(); // 播放下一集或者下一条
	
	// 跳转到指定时间
	void seekTo(final int time);

	// 视频模式，连播，直播，单曲。
	VideoMode getVideoMode();

	int getMediaDuration(); // 获得视频时长，直播视频应该无意义

	int getCurrentPosition(); // 获得当前播放的时间
	
	
	void release(); //释放

}
