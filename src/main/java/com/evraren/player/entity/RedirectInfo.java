package com.evraren.player.entity;

public class RedirectInfo {

	/**
	 * 1、播放直连和内嵌视频
	 * 2、播放网盘地址
	 * 3、播放网页，由用户选择浏览器打开
	 * 4、本地直连地址替换（主要用于优酷等无返回地址情况）
	 */
	public int utp;
	/**
	 * 服务器IP地址
	 */
	public String host;
	/**
	 * 图片服务器地址
	 */
	public String shost;
	/**
	 * 视频地址（直连视频，1K鱼视频地址，无返回视频地址使用本地直连视频地址替换） 
	 */
	public String url;
	/**
	 * 新浪微博视频地址
	 */
	public String weibourl;
	/**
	 * 网易高清地址
	 */
	public String vgurl;
	/**
	 * 1K鱼直连地址
	 */
	public String xyzplayurl;
	/**
	 * 是否需要登录网盘 1需要 其他不需要
	 */
	public String dnfs;
	/**
	 * 视频标题(utp为2 为网盘视频标题)
	 */
	public String name;
	/**
	 * 正版视频地址
	 */
	public String ourl;
	public String btnply;
	/**
	 * 封面 utp等于2 为网盘视频封面
	 */
	public String pic;
	/**
	 * 是否是广告
	 */
	public boolean isad = false;
	/**
	 * 点击统计地址
	 */
	public String deurl;
	/**
	 * 收藏地址
	 */
	public String furl;
	@Override
	public String toString() {
		return "RedirectInfo [utp=" + utp + ", host=" + host + ", url=" + url
				+ ", weibourl=" + weibourl + ", vgurl=" + vgurl
				+ ", xyzplayurl=" + xyzplayurl + ", dnfs=" + dnfs + ", name="
				+ name + ", ourl=" + ourl + ", btnply=" + btnply + ", pic="
				+ pic + "]";
	}
		
}
