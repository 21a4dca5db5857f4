/*
 * Holds a settings-style response: a soft-update notice with its button labels, several switch and
 * range values, host names, a content list and a software list, all read with the Simple XML
 * framework. Elements left out of the XML keep their Java defaults, which matters for the int
 * settings that start non-zero. Cnt, Cnts, From, Soft and Softs are nested here and are distinct
 * types from same-named nested classes in other response types, so references must name the outer
 * class.
 */
package com.evraren.player.client;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class QntRst extends Rst {

	@Element(required = false)
	public Softupdate softupdate;

	/**
	 * When the autostate element is missing this stays 1 rather than 0, because the framework only
	 * assigns fields for nodes it finds. The same holds for clearstate and showtype.
	 */
	@Element(required = false)
	public int autostate = 1;

	@Element(required = false)
	public int clearstate = 1;
	
	//范围
	@Element(required = false)
	public String range;

	// 设置开关
	@Element(required = false)
	public String swch;

	@Element(required = false)
	public String swp;

	/**
	 * showtype defaults to 2 here but is a String in Cnt, so the two are read differently even
	 * though they share a name.
	 */
	@Element(required = false)
	public int showtype = 2;
	
	@Element(required = false)
	public String host;
	
	@Element(required = false)
	public String shost;
	
	//包的内容列表
	@Element(required = false)
	public Cnts cnts;

	@Element(required = false)
	public Softs softs;

	/**
	 * Softupdate takes its notice text and report values from attributes and its btn from a nested
	 * element. updateflag and hitday parse as int, so an absent value gives 0 and non-numeric text
	 * makes the read fail.
	 */
	@Root(strict = false)
	public static class Softupdate {

		@Attribute(required = false)
		public int updateflag;

		@Attribute(required = false)
		public String updateurl;

		@Attribute(required = false)
		public String name;

		@Attribute(required = false)
		public String updatedesc;
		// 下载参数
		@Attribute(required = false)
		public String dlRpt;

		@Attribute(required = false)
		public String insRpt;

		@Attribute(required = false)
		public int hitday;

		@Element(required = false)
		public Btn btn;

		@Override
		public String toString() {
			return "Softupdate [updateflag=" + updateflag + ", updateurl="
					+ updateurl + ", name=" + name + ", updatedesc="
					+ updatedesc + ", dlRpt=" + dlRpt + ", insRpt=" + insRpt
					+ ", hitday=" + hitday + ", btn=" + btn + "]";
		}

	}

	/**
	 * 更新按钮
	 */
	@Root(strict = false)
	public static class Btn {

		@Attribute(required = false)
		public String btns;

		@Attribute(required = false)
		public String btnjumplabel;

		@Attribute(required = false)
		public String btncancellabel;

		@Override
		public String toString() {
			return "Btn [btns=" + btns + ", btncancellabel="
					+ btncancellabel + ", btnjumplabel=" + btnjumplabel
					+ "]";
		}

	}

	/**
	 * From is Serializable, so a Cnt's source record can go through Java serialization on its own.
	 * All its values are attributes of a from element nested inside cnt.
	 */
	@Root(strict = false)
	public static class From  implements Serializable {

		@Attribute(required = false)
		public String from;
		
		@Attribute(required = false)
		public String fromid;

		@Attribute(required = false)
		public int ftv;
		
		@Attribute(required = false)
		public int favtyp;
		
		@Attribute(required = false)
		public String logo;

		@Attribute(required = false)
		public String speed;

		@Attribute(required = false)
		public String dfnt;

		@Attribute(required = false)
		public String durl;

		/**
		 * toply, btnply, btndown and defaultplay are ints and read 0 when absent. Cnt repeats
		 * toply, btnply and btndown on its own element.
		 */
		@Attribute(required = false)
		public int toply;

		@Attribute(required = false)
		public int btnply;

		@Attribute(required = false)
		public int btndown;

		@Attribute(required = false)
		public int defaultplay;

		@Attribute(required = false)
		public String churl;
		
		@Attribute(required = false)
		public String defaulturl;

		@Attribute(required = false)
		public String state;

		@Attribute(required = false)
		public String dramaurl;

		@Attribute(required = false)
		public String vgurl;

		@Attribute(required = false)
		public String horizontal;

		@Attribute(required = false)
		public String weibourl;

		@Attribute(required = false)
		public String ourl;

		@Attribute(required = false)
		public int updatenum;

		@Attribute(required = false)
		public String updateDesc;
		
		@Override
		public String toString() {
			return "From [updatenum=" + updatenum + ", favtyp=" + favtyp
					+ ", fromid=" + fromid + ", updateDesc=" + updateDesc
					+ ", from=" + from + ", logo=" + logo + ", speed=" + speed
					+ ", dfnt=" + dfnt + ", ourl=" + ourl + ", toply=" + toply
					+ ", btnply=" + btnply + ", btndown=" + btndown
					+ ", weibourl=" + weibourl + ", durl=" + durl
					+ ", defaulturl=" + defaulturl + ", state=" + state
					+ ", churl=" + churl + ", ftv=" + ftv + ", dramaurl="
					+ dramaurl + ", defaultplay=" + defaultplay
					+ ", horizontal=" + horizontal + ", vgurl=" + vgurl + "]";
		}
		

	}

	/**
	 * Cnt takes brushurl, furl and from as child elements and everything else as attributes of the
	 * cnt element. Moving a value between the two forms in the XML therefore requires changing its
	 * annotation here.
	 */
	@Root(strict = false)
	public static class Cnt {
		
		@Element(required = false)
		public String brushurl;
		
		@Attribute(required = false)
		public int utp;
		
		@Attribute(required = false)
		public int btnply;

		@Attribute(required = false)
		public int btndown;
		
		@Attribute(required = false)
		public int toply;
		
		@Attribute(required = false)
		public String name;
		
		@Attribute(required = false)
		public String dname;
		
		@Attribute(required = false)
		public String ourl;
		
		@Attribute(required = false)
		public String weibourl;
		
		@Element(required = false)
		public String furl;
		
		@Attribute(required = false)
		public String type;
		
		@Attribute(required = false)
		public int qtp;

		@Attribute(required = false)
		public String pic;
		
		@Attribute(required = false)
		public String posterpic;
		
		@Attribute(required = false)
		public String boxpic;

		@Attribute(required = false)
		public String url;
		
		@Attribute(required = false)
		public String desc;

		@Attribute(required = false)
		public String dfnt;

		@Attribute(required = false)
		public int show;
		
		@Attribute(required = false)
		public String fbtime;
		
		@Attribute(required = false)
		public String fbdesc;
		
		@Attribute(required = false)
		public String time;
		
		@Attribute(required = false)
		public String showtype;

		/**
		 * id starts as an empty string, so a cnt with no id attribute gives "" instead of null,
		 * and string calls on id do not throw.
		 */
		@Attribute(required = false)
		public String id = "";
		
		/**
		 * from is read as a nested element of type From and is null when that element is absent.
		 */
		@Element(required = false)
		public From from;

		@Override
		public String toString() {
			return "Cnt{" +
					"id='" + id + '\'' +
					", name='" + name + '\'' +
					", dname='" + dname + '\'' +
					", weibourl='" + weibourl + '\'' +
					", ourl='" + ourl + '\'' +
					", toply=" + toply +
					", btnply=" + btnply +
					", btndown=" + btndown +
					", dfnt='" + dfnt + '\'' +
					", url='" + url + '\'' +
					", qtp=" + qtp +
					", utp=" + utp +
					", posterpic='" + posterpic + '\'' +
					", pic='" + pic + '\'' +
					", desc='" + desc + '\'' +
					", type='" + type + '\'' +
					", time='" + time + '\'' +
					", showtype='" + showtype + '\'' +
					", boxpic='" + boxpic + '\'' +
					", fbtime='" + fbtime + '\'' +
					", fbdesc='" + fbdesc + '\'' +
					", show=" + show +
					", furl='" + furl + '\'' +
					", brushurl='" + brushurl + '\'' +
					", from=" + from +
					'}';
		}
	}

	/**
	 * Cnts and Softs each wrap an inline list, so cnt or soft entries appear directly inside the
	 * wrapper. A wrapper with no entries leaves the list null.
	 */
	@Root(strict = false)
	public static class Cnts {

		@ElementList(entry = "cnt", inline = true, required = false)
		public List<Cnt> cntList;

		@Override
		public String toString() {
			return "Cnts [cntList=" + cntList + "]";
		}

	}

	@Root(strict = false)
	public static class Softs {

		@ElementList(entry = "soft", inline = true, required = false)
		public List<Soft> softList;

		@Override
		public String toString() {
			return "Softs [softList=" + softList + "]";
		}

	}

	/**
	 * Soft keeps vcode as a String, whereas SearchRst.Cnt reads vcode as a long, so the value must
	 * be converted when moving between them.
	 */
	@Root(strict = false)
	public static class Soft {

		@Attribute(required = false)
		public String pkid;

		@Attribute(required = false)
		public String name;

		@Attribute(required = false)
		public String vcode;

		@Attribute(required = false)
		public String pkname;

		@Attribute(required = false)
		public String url;

		// 下载参数
		@Attribute(required = false)
		public String dlrpt;

		@Attribute(required = false)
		public String insrpt;

		@Override
		public String toString() {
			return "Soft [pkid=" + pkid + ", name=" + name + ", vcode=" + vcode
					+ ", pkname=" + pkname + ", url=" + url + ", dlrpt=" + dlrpt
					+ ", insrpt=" + insrpt + "]";
		}
		
	}

	/**
	 * Builds the text from the top-level fields and delegates to the nested toString methods of
	 * Softupdate, Btn, Cnts and Softs.
	 */
	@Override
	public String toString() {
		return "QntRst [softupdate=" + softupdate + ", autostate=" + autostate
				+ ", clearstate=" + clearstate + ", range=" + range + ", swch="
				+ swch + ", swp=" + swp + ", showtype=" + showtype + ", host="
				+ host + ", shost=" + shost + ", cnts=" + cnts + ", softs="
				+ softs + "]";
	}
	
}// end QntRst
