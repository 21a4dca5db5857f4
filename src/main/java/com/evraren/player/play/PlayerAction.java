package com.evraren.player.play;

/**
 * 播放器行为
 *
 */
public enum PlayerAction {

	/**
	 * 详情页
	 */
	DETAIL,

	/**
	 * 全屏播放
	 */
	FULLPLAY;
}
