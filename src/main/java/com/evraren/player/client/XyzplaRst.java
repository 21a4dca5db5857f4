package com.evraren.player.client;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply of xyzplay: what to play (or cache) for one video: its fragments with their durations,
 * the definitions on offer, the neighbouring episodes and whether the video is paid for.
 */
@Root(strict = false)
public class XyzplaRst extends Rst {

	@Element(required = false)
	public String host;

	@Element(required = false)
	public String shost;

	@Element(required = false)
	public String name;

	/** 1 when the user has paid for the video. */
	@Element(required = false)
	public int ispayed;

	/** "1" when a third-party player SDK plays the video. */
	@Element(required = false)
	public String issdkplay;

	@Element(required = false)
	public int favtyp;

	@Element(required = false)
	public String nexturl;

	@Element(required = false)
	public String provurl;

	@Element(required = false)
	public String dramaurl;

	@Element(required = false)
	public String weibourl;

	@Element(required = false)
	public String lkurl;

	@Element(required = false)
	public String aircode;

	@Element(required = false)
	public Cnt cnt;

	@Root(strict = false)
	public static class Cnt {

		@Attribute(required = false)
		public String name;

		@Attribute(required = false)
		public String ourl;

		@Attribute(required = false)
		public int ftv;

		@Attribute(required = false)
		public int btnply = 1;

		/** Of a fee video (ftv 1): where its buy screen asks what is for sale, its price and hours. */
		@Attribute(required = false)
		public String payurl;

		@Attribute(required = false)
		public int price;

		@Attribute(required = false)
		public String timelength;

		@Element(required = false)
		public Fraglist fraglist;

		@Element(required = false)
		public Dfnts dfnts;
	}

	@Root(strict = false)
	public static class Fraglist {

		/** Total duration. */
		@Attribute(required = false)
		public long t;

		@ElementList(inline = true, required = false, entry = "frag")
		public List<Frag> fragList;
	}

	@Root(strict = false)
	public static class Frag {

		@Attribute(required = false)
		public String url;

		@Attribute(required = false)
		public long t;
	}

	@Root(strict = false)
	public static class Dfnts {

		@ElementList(inline = true, required = false, entry = "dfnt")
		public List<Dfnt> dfntList;
	}

	/** One definition: t its type, cur 1 for the one being played, url its xyzplay path. */
	@Root(strict = false)
	public static class Dfnt {

		@Attribute(required = false)
		public int t;

		@Attribute(required = false)
		public int cur;

		@Attribute(required = false)
		public String url;
	}
}
