/*
 * Deserializes a playback response whose fraglist element carries attributes plus an inline
 * sequence of frag entries. Each frag entry is read as a Frag from its attributes.
 */
package com.evraren.player.client;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class NetPlayRst extends Rst {

	@Element(required = false)
	public FragList fraglist;

	@Root(strict = false)
	public static class FragList {

		@Attribute(required = false)
		public String cv;

		@Attribute(required = false)
		public String cm;

		@Attribute(required = false)
		public long t;

		/**
		 * Frag entries sit directly under fraglist, and the list stays null when there are none. A
		 * long attribute missing from the XML keeps 0, and non-numeric text makes the read fail.
		 */
		public @ElementList(entry = "frag", inline = true, required = false)
		List<Frag> fragList;

		@Override
		public String toString() {
			return "FragList [t=" + t + ", fragList=" + fragList + "]";
		}

	}

	@Root(strict = false)
	public static class Frag {

		// 片段网址
		@Attribute(required = false)
		public String url;

		// 片段总长度
		@Attribute(required = false)
		public long t;

		@Override
		public String toString() {
			return "Frag [url=" + url + ", t=" + t + "]";
		}

	}

	@Override
	public String toString() {
		return "NetPlayRst [fraglist=" + fraglist + "]";
	}

}
