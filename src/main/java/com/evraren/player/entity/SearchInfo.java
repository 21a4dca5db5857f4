package com.evraren.player.entity;

/**
 * 搜索参数
 */
public class SearchInfo {
	/**
	 * 剧集栏目ID：只搜索电视剧，媒品搜索传空“”
	 */
	public String columnid;
	/**
	 * 类型：动作、爱情
	 */
	public String typename;
	/**
	 * 地区：美国
	 */
	public String area;
	/**
	 * 年代：2014
	 */
	public String year;
	
}
