package com.evraren.player.client;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply of drama: the episodes of a programme, in groups (one cnts per tab, e.g. episodes 1-20);
 * rp.p is the 1-based group this reply fills. isChecked and cacheState are screen state, not read
 * from the reply.
 */
@Root(strict = false)
public class DramaRst extends Rst {

	@Element(required = false)
	public String host;

	@Element(required = false)
	public String shost;

	@Element(required = false)
	public String name;

	/** Content type of the programme (2, 3 series kinds, 4 variety). */
	@Element(required = false)
	public int favtyp;

	@Element(required = false)
	public int ispayed;

	@Element(required = false)
	public Rp rp;

	@ElementList(inline = true, required = false, entry = "cnts")
	public List<Cnts> cntsList;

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

		@Attribute(required = false)
		public String name;

		/** The drama path of this group. */
		@Attribute(required = false)
		public String url;

		/** 0 shows the episodes as numbered cells, otherwise as a titled list. */
		@Attribute(required = false)
		public int showtyp;

		@ElementList(inline = true, required = false, entry = "cnt")
		public List<Cnt> cntList;

		public boolean isChecked;
	}

	@Root(strict = false)
	public static class Cnt {

		@Attribute(required = false)
		public String name;

		@Attribute(required = false)
		public String pic;

		/** The xyzplay path of the episode. */
		@Attribute(required = false)
		public String url;

		@Attribute(required = false)
		public String ourl;

		@Attribute(required = false)
		public int idx;

		@Attribute(required = false)
		public int ftv;

		@Attribute(required = false)
		public int btnply = 1;

		@Attribute(required = false)
		public int btndown = 1;

		public boolean isChecked;

		public int cacheState;
	}
}
