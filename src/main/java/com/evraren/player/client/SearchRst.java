/*
 * Reads search results in one of two shapes. In the grouped shape, srhcnts holds several srhcnt
 * entries, each with its own content list, paging record and int type. In the flat shape, results
 * come through the top-level cnts and rp. Both shapes can be present at once and nothing here
 * prefers one, so callers must check which is filled. Content items are Cnt records read wholly
 * from attributes.
 */
package com.evraren.player.client;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SearchRst extends Rst {

	@Element(required = false)
	public String host;

	@Element(required = false)
	public String shost;

	@Element(required = false)
	public String scope;

	/**
	 * srhcnts groups results, and each Srhcnt carries its own cnts and rp, so every group has a
	 * separate list and paging record.
	 */
	@Element(required = false)
	public Srhcnts srhcnts;

	@Element(required = false)
	public String dramaindex;

	@Element(required = false)
	public String zhindex;

	@Element(required = false)
	public Rp rp;

	/**
	 * The top-level cnts and rp use the same Cnts and Rp types as the groups, so the same code can
	 * handle either shape.
	 */
	@Element(required = false)
	public Cnts cnts;

	/**  
	 *   分页(Page)
	 */
	@Root(strict = false)
	public static class Rp {
		/**
		 * Rp holds the p and m attributes as ints, which default to 0, and nurl as a string.
		 */
		@Attribute(required = false)
		public int p;

		@Attribute(required = false)
		public int m;

		@Attribute(required = false)
		public String nurl;

		@Override
		public String toString() {
			return "Rp [p=" + p + ", nurl=" + nurl + ", m=" + m + "]";
		}

	}

	/**
	 * 
	 *         查询根节点 (Srhcnts)
	 * 
	 */
	@Root(strict = false)
	public static class Srhcnt {

		@Element(required = false)
		public Cnts cnts;

		@Element(required = false)
		public Rp rp;

		/**
		 * type is a child element of srhcnt, not an attribute, and reads 0 when missing.
		 */
		@Element(required = false)
		public int type;

	}

	@Root(strict = false)
	public static class Srhcnts {

		/**
		 * srhcnt entries sit directly inside srhcnts. With none present, srhcntList stays null.
		 */
		@ElementList(entry = "srhcnt", inline = true, required = false)
		public List<Srhcnt> srhcntList;

	}// end srhcnts

	/**
	 * 
	 *         内容列表(Cnts)
	 * 
	 */
	@Root(strict = false)
	public static class Cnts {

		@ElementList(entry = "cnt", inline = true, required = false)
		public List<Cnt> cntList;

		@Override
		public String toString() {
			return "Cnts [cntList=" + cntList + "]";
		}

	}

	/**
	 * 内容节点(Cnt)
	 */
	@Root(strict = false)
	public static class Cnt {

		// 内容名
		@Attribute(required = false)
		public String name;

		// 类型
		@Attribute(required = false)
		public String type;

		// 链接
		@Attribute(required = false)
		public String url;

		/**
		 * utp, ftv and btndown parse as int, and vcode as long. An absent value gives 0, and
		 * non-numeric text fails the whole response.
		 */
		@Attribute(required = false)
		public int utp;

		// 图片1
		@Attribute(required = false)
		public String pic1;

		// 图片2
		@Attribute(required = false)
		public String pic2;

		@Attribute(required = false)
		public int ftv;

		// 图标地址
		@Attribute(required = false)
		public String ficon;

		@Attribute(required = false)
		public int btndown;

		// 下载地址
		@Attribute(required = false)
		public String downurl;

		// 文件大小
		@Attribute(required = false)
		public String filesize;

		// 下载汇报
		@Attribute(required = false)
		public String dlrpt;

		// package id 
		@Attribute(required = false)
		public String pkid;

		// vcode
		@Attribute(required = false)
		public long vcode;

		// package name
		@Attribute(required = false)
		public String pkname;

		// package score
		@Attribute(required = false)
		public String score;
		
		// category
		@Attribute(required = false)
		public String catagory;
		
		@Override
		public String toString() {
			return "Cnt [name=" + name + ", type=" + type + ", url=" + url + ", utp=" + utp
					+ ", pic1=" + pic1 + ", pic2=" + pic2 + ", ftv=" + ftv + ", ficon=" + ficon
					+ ", btndown=" + btndown + ", downurl=" + downurl + ", filesize=" + filesize
					+ ", dlrpt=" + dlrpt + ", pkid=" + pkid + ", vcode=" + vcode + ", pkname="
					+ pkname + "]";
		}

	}// end Cnt

	@Override
	public String toString() {
		return "SearchRst [host=" + host + ", shost=" + shost + ", scope="
				+ scope + ", srhcnts=" + srhcnts + "]";
	}
	
}// end Searchrst
