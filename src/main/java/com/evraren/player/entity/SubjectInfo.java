package com.evraren.player.entity;

public class SubjectInfo {
	/**
	 * 剧集名称
	 */
	public String name;
	/**
	 * 图片
	 */
	public String pic1;
	/**
	 * 竖图
	 */
	public String pic2;
	/**
	 * 影片描述
	 */
	public String desc;
	/**
	 * 更新至：第几集
	 */
	public String updatedetail;
	/**
	 * 影片质量 ，720P，1080P 
	 */
	public String quality;
	/**
	 * 总集数
	 */
	public String showcount;
	/**
	 * 一级： 专辑地址
	 * 二级：根据utp判断
	 */
	public String url;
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
	 * 1k鱼直连地址
	 */
	public String xyzplayurl;
	public String weibourl;
	public String dfnt;
	/**
	 * 正版视频地址
	 */
	public String ourl;
	public String btnply;

}
