package com.evraren.player.lyric;

/**
 * 歌词结构
 * 
 * 
 */
public class LyricObject {
	/**
	 * Plain data holder with public fields that callers set and read directly.
	 */
	public int begintime;// 单句歌词对应的开始时间
	public int endtime;// 单句歌词对应的结束时间
	public int timeline;
	public String lrc;// 歌词
}
