/*
 * Simple XML binding for a response carrying a cnt list, a host string and an rp element, where
 * unrecognized XML is skipped.
 */
package com.evraren.player.client;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class TagcntsRst extends Rst {
	/**
	 * Cnts, host and rp are required by default, so a response missing one fails to deserialize.
	 */
	@Element
	public Cnts cnts;
	@Element
	public String host;
	@Element
	public Rp rp;
	@Root(strict=false)
	public static class Cnts {
		/**
		 * Being inline, the cnt entries sit directly under cnts, and with none the cntList stays
		 * null.
		 */
		@ElementList(inline = true, required = false, entry = "cnt")
		public List<Cnt> cntList;
	}
	@Root(strict=false)
	public static class Cnt{
		/**
		 * Every Cnt attribute is required, so a cnt lacking one fails the whole parse.
		 */
		@Attribute
		public int utp;
		@Attribute
		public String actor;
		@Attribute
		public String dir;
		@Attribute
		public String hd;
		@Attribute
		public String name;
		@Attribute
		public String pic1;
		@Attribute
		public String pic2;
		@Attribute
		public int quality;
		@Attribute
		public String url;
	}
	@Root(strict=false)
	public static class Rp {
		@Attribute
		public int m;
		@Attribute
		public String nurl;
		@Attribute
		public int p;
	}
}
