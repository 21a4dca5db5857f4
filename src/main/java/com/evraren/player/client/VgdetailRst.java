package com.evraren.player.client;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply of vgdetail: the detail page of a programme: description, the sources (froms) that
 * play it, the credits (infos), the live schedule (exts) and the paths of its related videos and
 * comments. fstate is 1 when the user has it in the favourites.
 */
@Root(strict = false)
public class VgdetailRst extends Rst {

	@Element(required = false)
	public String host;

	@Element(required = false)
	public String shost;

	@Element(required = false)
	public String name;

	@Element(required = false)
	public String pic;

	@Element(required = false)
	public String desc;

	@Element(required = false)
	public String score;

	@Element(required = false)
	public String year;

	@Element(required = false)
	public int fstate;

	@Element(required = false)
	public String vgurl;

	@Element(required = false)
	public String linkurl;

	@Element(required = false)
	public String commenturl;

	@Element(required = false)
	public String addcommenturl;

	@Element(required = false)
	public Furl furl;

	@Element(required = false)
	public Froms froms;

	@Element(required = false)
	public Infos infos;

	@Element(required = false)
	public Exts exts;

	/** The favourite path (url) of the programme. */
	@Root(strict = false)
	public static class Furl {

		@Attribute(required = false)
		public String url;

		@Attribute(required = false)
		public long fromid;
	}

	@Root(strict = false)
	public static class Froms {

		@ElementList(inline = true, required = false, entry = "from")
		public List<From> fromList;
	}

	/** One source of the programme and how it plays there. */
	@Root(strict = false)
	public static class From {

		@Attribute(required = false)
		public String from;

		@Attribute(required = false)
		public long fromid;

		@Attribute(required = false)
		public String logo;

		@Attribute(required = false)
		public int ftv;

		@Attribute(required = false)
		public int favtyp;

		@Attribute(required = false)
		public String dfnt;

		@Attribute(required = false)
		public String durl;

		@Attribute(required = false)
		public String defaulturl;

		@Attribute(required = false)
		public String dramaurl;

		@Attribute(required = false)
		public String weibourl;

		@Attribute(required = false)
		public String ourl;

		@Attribute(required = false)
		public String issdkplay;

		@Attribute(required = false)
		public String updateDesc;

		@Attribute(required = false)
		public int toply;

		@Attribute(required = false)
		public int btnply = 1;

		@Attribute(required = false)
		public int btndown = 1;
	}

	@Root(strict = false)
	public static class Infos {

		@ElementList(inline = true, required = false, entry = "info")
		public List<Info> infoList;
	}

	/** One credit line: k its label (director, cast, type, region), v its values. */
	@Root(strict = false)
	public static class Info {

		@Attribute(required = false)
		public String k;

		@ElementList(inline = true, required = false, entry = "v")
		public List<V> vList;
	}

	@Root(strict = false)
	public static class V {

		@Attribute(required = false)
		public String name;
	}

	@Root(strict = false)
	public static class Exts {

		@ElementList(inline = true, required = false, entry = "ext")
		public List<Ext> extList;
	}

	@Root(strict = false)
	public static class Ext {

		@Attribute(required = false)
		public String name;

		@ElementList(inline = true, required = false, entry = "cnt")
		public List<Cnt> cntList;
	}

	/** One programme of a live schedule; time as "yyyy-MM-dd HH:mm". */
	@Root(strict = false)
	public static class Cnt {

		@Attribute(required = false)
		public String name;

		@Attribute(required = false)
		public String time;
	}
}
