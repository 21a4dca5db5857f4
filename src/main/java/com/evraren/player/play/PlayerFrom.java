/*
 * Integer codes that tag where a playback request came from; as interface fields they are
 * implicitly static and final.
 */
package com.evraren.player.play;

/**
 * 该类是播放的来源，分为以下几类如下。
 */
public interface PlayerFrom {

	public int THIRDPARTY = 0;
	// 第三方应用
	public int LOCAL_INTERNAL = 1;
	// 播放内部本地视频
	public int VIP_COLLECTION = 2;
	// 会员频道

	public int SPECIAL = 3;
	// 专题

	public int SEARCH_ENTRANCE = 4;
	// 搜索结果

	public int FAST_PLAY_LOCAL = 5;
	// 快播本地

	public int ENCRYPTION = 6;
	// 打开加密视频

	public int MAIN_RELEATED = 7;// 首页与你最相关

	public int EVERYONE_WATCH = 8;// 大家都在看

	public int WEBVIEW_PLAYER = 9;// h5web播放

	/**
	 * The values jump from 9 to 40, leave 41 to 45 unused, and 46 to 48 are declared last.
	 * Declaration order therefore differs from numeric order, though each value appears only once.
	 */
	public int MAIN_BANNER = 40;// 主页顶部的轮播图
	public int CACHE_COLLECTION = 49;
	public int CACHE_DETAIL = 50;

	public int COLLECTION_LIST = 51;

	public int CACHE_LIST = 52;
	public int NOTIFY_SUBSCRIBE = 53;

	public int NOTIFY_COLLECTION = 54;

	public int FAST_PLAY_ONLINE = 55;

	public int SEARCH_NORMAL = 56;

	public int NETWORK_PLAY = 57;
	//分组电视流程

	public int BANNER_COLLECTION = 58;
	public int WEBVIEW = 59;

	public int EPG = 60;

	public int BUYVIDEO = 61;
	//外部vg协议调过来
	public int LINK_VIDEO = 46;

	public int NOTIFICATION_INTERNAL = 47;

	public int NOTIFICATION_EXTERNAL = 48;

}
