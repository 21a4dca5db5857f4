/*
 * Holds one series entry: its title, two icon paths, update state, quality, album or direct
 * address, and a utp playback mode from 1 to 4, plus further address strings.
 */
package com.evraren.player.entity;

public class VipInfo {
	
	/**
	 * 剧集名称 
	 */
	public String name;
	/**
	 * 剧集图标 
	 */
	public String pic1;
	/**
	 * 剧集图标 
	 */
	public String pic2;
	/**
	 * 更新状态
	 */
	public String updatedetail;
	/**
	 * 影片质量
	 */
	public String quality;
	/**
	 * 专辑地址：或者直连地址，是否有直连地址根据utp判断
	 */
	public String url;
	/**
	 * 1、播放直连和内嵌视频
	 * 2、播放网盘地址
	 * 3、播放网页，由用户选择浏览器打开
	 * 4、本地直连地址替换（主要用于优酷等无返回地址情况）
	 */
	public int utp;
	public String vgurl;
	public String xyzplayurl;
	public String weibourl;
	public String dfnt;
	public String ourl;
	public String btnply;
}
