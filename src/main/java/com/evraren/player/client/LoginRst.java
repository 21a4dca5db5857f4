package com.evraren.player.client;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply of login (the start-up call): the channels (mns), the splash posters, the software
 * update offer and the WeChat download path. Serializable, so the update dialogs can be handed it
 * in an Intent.
 */
@Root(strict = false)
public class LoginRst extends Rst implements Serializable {

	private static final long serialVersionUID = 1L;

	@Element(required = false)
	public String host;

	@Element(required = false)
	public String shost;

	@Element(required = false)
	public String weixinurl;

	@Element(required = false)
	public Mns mns;

	@Element(required = false)
	public Posters posters;

	@Element(required = false)
	public Softupdate softupdate;

	@Root(strict = false)
	public static class Mns implements Serializable {

		private static final long serialVersionUID = 1L;

		@ElementList(inline = true, required = false, entry = "mn")
		public List<Mn> mnList;
	}

	/** One channel of the online tab: isshow "1" shows it, custom "1" lets the user hide it. */
	@Root(strict = false)
	public static class Mn implements Serializable {

		private static final long serialVersionUID = 1L;

		@Attribute(required = false)
		public String id;

		@Attribute(required = false)
		public String name;

		@Attribute(required = false)
		public String url;

		@Attribute(required = false)
		public String custom;

		@Attribute(required = false)
		public String isnew;

		@Attribute(required = false)
		public String isshow;

		@Attribute(required = false)
		public String showtype;
	}

	/** The splash posters; times is how often a day they are shown. */
	@Root(strict = false)
	public static class Posters implements Serializable {

		private static final long serialVersionUID = 1L;

		@Attribute(required = false)
		public int times;

		@ElementList(inline = true, required = false, entry = "poster")
		public List<Poster> posterList;
	}

	/** One poster: time is seconds shown, utp "0" a download, url what it opens. */
	@Root(strict = false)
	public static class Poster implements Serializable {

		private static final long serialVersionUID = 1L;

		@Attribute(required = false)
		public String name;

		@Attribute(required = false)
		public String pic;

		@Attribute(required = false)
		public String url;

		@Attribute(required = false)
		public String utp;

		@Attribute(required = false)
		public String time;
	}

	/**
	 * The update offer: updateflag "1" forced, "0" optional; hitday the days between reminders;
	 * t the seconds before the dialog shows; position 0 on the home screen, 1 and 2 in the player
	 * (portrait, landscape).
	 */
	@Root(strict = false)
	public static class Softupdate implements Serializable {

		private static final long serialVersionUID = 1L;

		@Attribute(required = false)
		public String updateflag;

		@Attribute(required = false)
		public String updateurl;

		@Attribute(required = false)
		public String name;

		@Attribute(required = false)
		public String updatedesc;

		@Attribute(required = false)
		public int hitday;

		@Attribute(required = false)
		public String t;

		@Attribute(required = false)
		public int position;

		@Element(required = false)
		public Btn btn;
	}

	/** The dialog's buttons: btns 0-3 a normal dialog, 4 the smart update. */
	@Root(strict = false)
	public static class Btn implements Serializable {

		private static final long serialVersionUID = 1L;

		@Attribute(required = false)
		public int btns;

		@Attribute(required = false)
		public String btnjumplabel;

		@Attribute(required = false)
		public String btncancellabel;

		@Attribute(required = false)
		public String btnthirdlabel;
	}
}
