/*
 * Holds one app listing: its name, picture path and download address.
 */
package com.evraren.player.entity;

public class SoftInfo {
	/**
	 * 应用名称
	 */
	public String name;
	/**
	 * 图片路径
	 */
	public String pic1;
	/**
	 * 下载地址
	 */
	public String url;
}
