package com.evraren.player.client;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply of rcmd: the recommended videos shown beside a local video. Pictures carry the "[shost]" placeholder.
 */
@Root(strict = false)
public class RcmdRst extends Rst {

	@Element(required = false)
	public String host;

	@Element(required = false)
	public String shost;

	@Element(required = false)
	public Rcmds rcmds;

	@Root(strict = false)
	public static class Rcmds {

		@ElementList(inline = true, required = false, entry = "rcmd")
		public List<Rcmd> rcmdList;
	}

	/** One video: url its play path, vturl its detail path. */
	@Root(strict = false)
	public static class Rcmd {

		@Attribute(required = false)
		public String name;

		@Attribute(required = false)
		public String pic;

		@Attribute(required = false)
		public String desc;

		@Attribute(required = false)
		public String url;

		@Attribute(required = false)
		public String vturl;
	}
}
