/*
 * Defines the listener through which the player reports events, and a run of integer event IDs,
 * each one greater than the last. The IDs are plain static ints set in declaration order when the
 * class loads: EVENT_MIN is 1, EVENT_PARSE_REFER_DONE is 18 and EVENT_MAX is 19. Because they are
 * not compile-time constants, callers compare them with == instead of switching on them.
 */
package com.letv.sdk.onehundredtv.video;

public class BDVideoPartner {

	public interface Callback {
		/**
		 * Receives one of the IDs below, an action string and the video the event concerns.
		 */
		void onEvent(int eventID, String action, IVideo video);
	}

	private static int eventId = 0;

	/**
	 * eventId is 0, so EVENT_MIN is 1 and EVENT_PLAY_START is 2; inserting a field mid-chain
	 * shifts every later ID by one.
	 */
	public static int EVENT_MIN = eventId + 1;
	/**
	 * 开始播放,连续剧从头开始播放 指LIVETV开始播放
	 */
	public static int EVENT_PLAY_START = EVENT_MIN + 1;
	/**
	 * passive 停止播放
	 */
	public static int EVENT_PLAY_STOP = EVENT_PLAY_START + 1;
	/**
	 * passive 暂停播放
	 */
	public static int EVENT_PLAY_PAUSE = EVENT_PLAY_STOP + 1;
	/**
	 * passive 从暂停状态恢复
	 */
	public static int EVENT_PLAY_RESUME = EVENT_PLAY_PAUSE + 1;
	/**
	 * initiative 连续剧下一集
	 */
	public static int EVENT_PLAY_NEXT = EVENT_PLAY_RESUME + 1;
	/**
	 * passive 连续剧上一集
	 */
	public static int EVENT_PLAY_PREV = EVENT_PLAY_NEXT + 1;
	/**
	 * 从手机上推上来的播放
	 */
	public static int EVENT_DLNA_PLAY = EVENT_PLAY_PREV + 1;
	/**
	 * 收藏
	 */
	public static int EVENT_FAVORITE = EVENT_DLNA_PLAY + 1;
	/**
	 * 取消收藏
	 */
	public static int EVENT_FAVORITE_CANCEL = EVENT_FAVORITE + 1;
	/**
	 * initiative 查看视频详情
	 */
	public static int EVENT_DETAIL = EVENT_FAVORITE_CANCEL + 1;
	/**
	 * initiative 获取连续剧剧集
	 */
	public static int EVENT_GET_EPISOLDE = EVENT_DETAIL + 1;
	/**
	 * passive 连续剧剧集选择
	 */
	public static int EVENT_EPISOLDE_CHANGE = EVENT_GET_EPISOLDE + 1;
	/**
	 * initiative 下载
	 */
	public static int EVENT_START_DOWNLOAD = EVENT_EPISOLDE_CHANGE + 1;
	/**
	 * initiative 分享
	 */
	public static int EVENT_SHARE = EVENT_START_DOWNLOAD + 1;
	/**
	 * initiative 上下文
	 */
	public static int EVENT_CONTEXT = EVENT_SHARE + 1;
	/**
	 * 播放失败
	 */
	public static int EVENT_PLAY_FAILURE = EVENT_CONTEXT + 1;
	
	/**
	 * 批量获取vid参数解析完成
	 */
	public static int EVENT_PARSE_REFER_DONE = EVENT_PLAY_FAILURE + 1;

	/**
	 * One past the last event, so 19; real events lie strictly between EVENT_MIN and EVENT_MAX,
	 * from 2 to 18.
	 */
	public static int EVENT_MAX = EVENT_PARSE_REFER_DONE + 1;
}
