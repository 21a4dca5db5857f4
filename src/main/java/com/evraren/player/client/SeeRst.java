/*
 * Reads a single column of items. col carries its name and url as attributes, a cnts list of Cnt
 * entries and an rp paging record. Every nested class here is a distinct type from same-named
 * classes in the other responses, even where the fields match.
 */
package com.evraren.player.client;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SeeRst extends Rst {

	@Element(required = false)
	public String host;

	@Element(required = false)
	public String shost;

	@Element(required = false)
	public Col col;

	@Root(strict = false)
	public static class Col {
		@Attribute(required = false)
		public String name;

		@Attribute(required = false)
		public String url;

		@Element(required = false)
		public Cnts cnts;

		@Element(required = false)
		public Rp rp;

		@Override
		public String toString() {
			return "Col [name=" + name + ", url=" + url + ", cnts=" + cnts
					+ ", rp=" + rp + "]";
		}

	}

	@Root(strict = false)
	public static class Rp {
		/**
		 * p and m are ints that default to 0 when absent, while nurl stays null.
		 */
		@Attribute(required = false)
		public int p;

		@Attribute(required = false)
		public int m;

		@Attribute(required = false)
		public String nurl;

		@Override
		public String toString() {
			return "Rp [p=" + p + ", m=" + m + ", nurl=" + nurl + "]";
		}
		
	}

	/**
	 * 
	 *         内容列表(Cnts)
	 * 
	 */
	@Root(strict = false)
	public static class Cnts {

		/**
		 * cnt entries appear directly under cnts with no extra container. When there are none,
		 * cntList is null.
		 */
		@ElementList(entry = "cnt", inline = true, required = false)
		public List<Cnt> cntList;

		@Override
		public String toString() {
			return "Cnts [cntList=" + cntList + "]";
		}

	}

	@Root(strict = false)
	public static class Cnt {

		/**
		 * Every Cnt value is an attribute string, so nothing here can fail numeric parsing. A
		 * missing attribute leaves the field null.
		 */
		@Attribute(required = false)
		public String name;

		@Attribute(required = false)
		public String url;

		@Attribute(required = false)
		public String nickname;

		@Attribute(required = false)
		public String pic1;

		@Attribute(required = false)
		public String pic2;

		// 来源网络
		@Attribute(required = false)
		public String comefrom;

		@Override
		public String toString() {
			return "Cnt [name=" + name + ", url=" + url + ", nickname="
					+ nickname + ", pic1=" + pic1 + ", pic2=" + pic2
					+ ", comefrom=" + comefrom + "]";
		}

	}

	/**
	 * The output nests Col, Cnts, Cnt and Rp through their own toString methods.
	 */
	@Override
	public String toString() {
		return "SeeRst [host=" + host + ", shost=" + shost + ", col=" + col + "]";
	}
	
}
