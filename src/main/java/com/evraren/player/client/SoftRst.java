package com.evraren.player.client;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply of soft: one page of the recommended applications.
 */
@Root(strict = false)
public class SoftRst extends Rst {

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

		@Element(required = false)
		public Cnts cnts;

		@Element(required = false)
		public Rp rp;
	}

	@Root(strict = false)
	public static class Rp {

		@Attribute(required = false)
		public int p;

		@Attribute(required = false)
		public int m;

		@Attribute(required = false)
		public String nurl;
	}

	@Root(strict = false)
	public static class Cnts {

		@ElementList(inline = true, required = false, entry = "cnt")
		public List<Cnt> cntList;
	}

	/** One application: url its download path. */
	@Root(strict = false)
	public static class Cnt {

		@Attribute(required = false)
		public String name;

		@Attribute(required = false)
		public String pic1;

		@Attribute(required = false)
		public String url;
	}
}
