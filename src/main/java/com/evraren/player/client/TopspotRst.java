/*
 * Simple XML binding for a response that nests modules beside host, shost and showposter values,
 * where each module has attributes and an optional cnts element listing cnt entries. Every element
 * and attribute is optional and every root is non-strict, so missing data leaves nulls or zeros
 * and unknown XML is skipped.
 */
package com.evraren.player.client;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class TopspotRst extends Rst
{
	@Element(required=false)
	public String host;
	@Element(required=false)
	public String shost;
	/**
	 * An absent showposter reads as 0.
	 */
	@Element(required=false)
	public int showposter;
	@Element(required=false)
	public Modules modules;
	
	@Root(strict = false)
	public static class Cnt {

		@Attribute(required=false)
		public String name;
		@Attribute(required=false)
		public String url;
		@Attribute(required=false)
		public String pic1;
		@Attribute(required=false)
		public String pic2;
		@Attribute(required=false)
		public String desc;
		@Attribute(required=false)
		public String ftv;
		@Attribute(required=false)
		public String furl;
		@Attribute(required=false)
		public int utp;
		@Attribute(required=false)
		public String ourl;
		@Attribute(required=false)
		public String btnply;
		@Attribute(required=false)
		public String favtyp;
		@Attribute(required=false)
		public String showcount;
		@Attribute(required=false)
		public String rmdval; 
		@Attribute(required=false)
		public String rmd;
	}
	@Root(strict = false)
	public static class Cnts {
		/**
		 * Cnt entries appear directly inside cnts without a wrapper, and when there are none the
		 * cntList is null rather than empty.
		 */
		@ElementList(inline = true, required = false, entry = "cnt")
		public List<Cnt> cntList;
	}
	@Root(strict = false)
	public static class Module {
		@Attribute(required=false)
		public String name;
		@Attribute(required=false)
		public String type;
		@Attribute(required=false)
		public String icon;
		@Attribute(required=false)
		public String memo;
		@Attribute(required=false)
		public String url;	
		@Element(required=false)
		public Cnts cnts;
		
	}
	
	@Root(strict = false)
	public static class Modules
	{
		/**
		 * Module entries sit inline under modules, so callers must null-check moduleList and each
		 * module's cnts.
		 */
		@ElementList(inline = true, required = false, entry = "module")
		public List<Module> moduleList;
	}

	

}
