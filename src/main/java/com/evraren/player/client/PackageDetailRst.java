/*
 * Reads a package detail response. The root element's attributes (ispayed, name, type, price,
 * timelength) describe the package, and child elements give hosts and the list of contained items.
 */
package com.evraren.player.client;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PackageDetailRst extends Rst {

	//包的内容详情
	@ElementList(required = false)
	public List<Cnt> cnts;
	
	@Element(required = false)
	public String host;
	
	@Element(required = false)
	public String shost;
	
	/**
	 * The int attributes here become 0 when absent, so a real 0 cannot be told apart from a
	 * missing value.
	 */
	@Attribute(required = false)
	public int ispayed;
	 
	@Attribute(required = false)
	public String name;
	
	@Attribute(required = false)
	public int type;
	
	//价格 
	@Attribute(required = false)
	public int price;
	
	//时长
	@Attribute(required = false)
	public int timelength;

	// 合集包里面的内容详情
	@Root(strict = false)
	public static class Cnt {
		// 名字
		@Attribute(required = false)
		public String name;
		
		@Attribute(required = false)
		public String url;
		
		// 非VIP价格
		@Attribute(required = false)
		public String unvipprice;

		@Attribute(required = false)
		public int ftv;

		// 地区
		@Attribute(required = false)
		public String area;

		// 演员
		@Attribute(required = false)
		public String actor;

		// 视频时长
		@Attribute(required = false)
		public String timelen;
		
		
		@Attribute(required = false)
		public String showtime;
		
		// 海报
		@Attribute(required = false)
		public String pic1;
		
		// 海报
		@Attribute(required = false)
		public String pic2;
	}

}
