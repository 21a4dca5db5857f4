package com.evraren.player.entity;

public class VerticalInfo {
	/**
	 * 剧集名称
	 */
	public String name;
	/**
	 * 剧集图标
	 */
	public String pic1;
	/**
	 * 剧集图标(海报)
	 */
	public String pic2;
	/**
	 * 更新状态：
	 */
	public String updatedetail;
	/**
	 * 影片质量 ，720P，1080P 
	 */
	public String quality;
	/**
	 * 专辑地址：或者直连地址，是否有直连地址根据utp判断；
	 */
	public String url;
	/**
	 * 1k鱼直连地址
	 */
	public String xyzplayurl;
	/**
	 * 1、播放直连和内嵌视频
	 * 2、播放网盘地址
	 * 3、播放网页，由用户选择浏览器打开
	 * 4、本地直连地址替换（主要用于优酷等无返回地址情况）
	 */
	public int utp;
	/**
	 * 网易高清地址
	 */
	public String vgurl;
	/**
	 * 微博地址
	 */
	public String weibourl;
	/**
	 * 分辨率：商定为数字，搜狐高清分辨率3，超清2 ，普清 1。utp等于2或者utp等于1的时候没有这个值。
	 */
	public String dfnt;
	/**
	 * 标记 ，vip，独播、可无、付费、异形
	 */
	public String ftv;
	/**
	 * 正版视频地址
	 */
	public String ourl;
	public String btnply;
}
