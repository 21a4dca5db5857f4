package com.evraren.player.client;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply of specllist: one page of a channel: its items (cnts) or sub-columns (cols), the posters
 * shown above them (when showposter is "1"), the filter labels and the paging (rp). Paths carry
 * the "[host]" placeholder, pictures the "[shost]" one.
 */
@Root(strict = false)
public class SpecllistRst extends Rst {

	@Element(required = false)
	public String host;

	@Element(required = false)
	public String shost;

	@Element(required = false)
	public String name;

	@Element(required = false)
	public String desc;

	@Element(required = false)
	public String memo;

	@Element(required = false)
	public String pic;

	@Element(required = false)
	public String showposter;

	@Element(required = false)
	public Label label;

	@Element(required = false)
	public Poster poster;

	@Element(required = false)
	public Cols cols;

	@Element(required = false)
	public Cnts cnts;

	@Element(required = false)
	public Rp rp;

	@Root(strict = false)
	public static class Rp {

		@Attribute(required = false)
		public int p;

		/** 1 when more pages follow. */
		@Attribute(required = false)
		public int m;

		@Attribute(required = false)
		public String nurl;
	}

	/** The filters of the channel: isshow "1" shows them; lbs are the category, area, year rows. */
	@Root(strict = false)
	public static class Label {

		@Attribute(required = false)
		public String clid;

		@Attribute(required = false)
		public String isshow;

		@ElementList(inline = true, required = false, entry = "lbs")
		public List<Lbs> lbs;
	}

	@Root(strict = false)
	public static class Lbs {

		@ElementList(inline = true, required = false, entry = "lb")
		public List<Lb> lb;
	}

	@Root(strict = false)
	public static class Lb {

		@Attribute(required = false)
		public String name;
	}

	@Root(strict = false)
	public static class Poster {

		@Element(required = false)
		public Cnts cnts;
	}

	@Root(strict = false)
	public static class Cols {

		@ElementList(inline = true, required = false, entry = "col")
		public List<Col> colList;
	}

	/** A sub-column: type 1 a list, 2 a grid; date for a day of a programme guide. */
	@Root(strict = false)
	public static class Col {

		@Attribute(required = false)
		public String name;

		@Attribute(required = false)
		public String url;

		@Attribute(required = false)
		public int type;

		@Attribute(required = false)
		public int h;

		@Attribute(required = false)
		public String count;

		@Attribute(required = false)
		public String memo;

		@Attribute(required = false)
		public String pic;

		@Attribute(required = false)
		public String date;

		@Element(required = false)
		public Cnts cnts;
	}

	@Root(strict = false)
	public static class Cnts {

		@ElementList(inline = true, required = false, entry = "cnt")
		public List<Cnt> cntList;
	}

	/** One item: url its play (or detail) path, utp how it opens, ftv "1" for a VIP item. */
	@Root(strict = false)
	public static class Cnt {

		@Attribute(required = false)
		public String name;

		@Attribute(required = false)
		public String url;

		@Attribute(required = false)
		public String ourl;

		@Attribute(required = false)
		public String pic1;

		@Attribute(required = false)
		public String pic2;

		@Attribute(required = false)
		public String desc;

		@Attribute(required = false)
		public String deurl;

		@Attribute(required = false)
		public String furl;

		@Attribute(required = false)
		public String weibourl;

		@Attribute(required = false)
		public String dfnt;

		@Attribute(required = false)
		public String ftv;

		@Attribute(required = false)
		public String hd;

		@Attribute(required = false)
		public String quality;

		@Attribute(required = false)
		public String score;

		@Attribute(required = false)
		public String showcount;

		@Attribute(required = false)
		public String showtime;

		@Attribute(required = false)
		public String timelen;

		@Attribute(required = false)
		public String updatedetail;

		@Attribute(required = false)
		public String videoid;

		@Attribute(required = false)
		public int utp;

		@Attribute(required = false)
		public String btnply;

		@Element(required = false)
		public Exts exts;
	}

	/** The schedule of a live channel. */
	@Root(strict = false)
	public static class Exts {

		@Element(required = false)
		public Ext ext;
	}

	@Root(strict = false)
	public static class Ext {

		@ElementList(inline = true, required = false, entry = "cnt")
		public List<ExtCnt> cntList;
	}

	/** One programme of the schedule; time as "HH:mm". */
	@Root(strict = false)
	public static class ExtCnt {

		@Attribute(required = false)
		public String name;

		@Attribute(required = false)
		public String time;
	}
}
