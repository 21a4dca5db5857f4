/*
 * Maps a paged collection response: host, shost, func and several total counts arrive as optional
 * child elements, cnts holds the item list and rp the paging attributes. Parsing runs root → cnts
 * → repeated cnt elements, each Cnt read only from attributes. The toString methods chain through
 * List.toString, so printing the root also prints every nested Cnt. strict=false lets unknown
 * elements and attributes be skipped instead of failing the parse.
 */
package com.evraren.player.client;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * CollectionlsRst.java
 *
 * @Class: com.evraren.player.client.CollectionlsRst
 */
@Root(strict = false)
public class CollectionlsRst extends Rst {

    @Element(required = false)
    public String host;
    @Element(required = false)
    public String shost;
    @Element(required = false)
    public String func;
    /**
     * Totals are kept as strings, so callers must parse them; a missing element leaves null, not
     * 0.
     */
    @Element(required = false)
    public String total; // 总数
    @Element(required = false)
    public String total_1; // 剧集总数
    @Element(required = false)
    public String total_2;
    @Element(required = false)
    public String total_3;
    @Element(required = false)
    public String total_4;
    @Element(required = false)
    public String total_0;
    @Element(required = false)
    public Cnts cnts;
    @Element(required = false)
    public Rp rp;

    /**
     * Lists only the fields declared in this class; nested cnts and rp print through their own
     * toString methods.
     */
    @Override
    public String toString() {
        return "CollectionlsRst [host=" + host + ", shost=" + shost
                + ", func=" + func + ", total=" + total + ", total_1="
                + total_1 + ", total_2=" + total_2 + ", total_3=" + total_3
                + ", total_4=" + total_4 + ", total_0=" + total_0 + ", cnts="
                + cnts + ", rp=" + rp + "]";
    }

    @Root(strict = false)
    public static class Rp {
        @Attribute(required = false)
        public int p; // 页码
        @Attribute(required = false)
        public int m; // 1代表有更多，0代表没有了
        @Attribute(required = false)
        public String nurl; // 下一页的接口

        @Override
        public String toString() {
            return "Rp [p=" + p + ", m=" + m + ", nurl=" + nurl + "]";
        }
    }

    @Root(strict = false)
    public static class Cnts {
        /**
         * Inline with entry name cnt: cnt elements sit directly inside cnts with no extra wrapper,
         * and with none present the list stays null rather than empty.
         */
        @ElementList(inline = true, required = false, entry = "cnt")
        public List<Cnt> cntList;

        @Override
        public String toString() {
            return "Cnts [cntList=" + cntList + "]";
        }
    }

    @Root(strict = false)
    public static class Cnt {
        @Attribute(required = false)
        public String name;
        @Attribute(required = false)
        public String pic;
        @Attribute(required = false)
        public String url;
        @Attribute(required = false)
        public String ourl;
        /**
         * udate and tp are long, so numeric values beyond the int range still parse.
         */
        @Attribute(required = false)
        public long udate;
        @Attribute(required = false)
        public int videoid;
        @Attribute(required = false)
        public int type;
        @Attribute(required = false)
        public String from; // 来源台标
        @Attribute(required = false)
        public long tp;
        @Attribute(required = false)
        public String actor; // 主演
        /**
         * An absent vip attribute leaves 0, so it reads the same as the no-VIP case.
         */
        @Attribute(required = false)
        public int vip; // 0无vip权限等，1为至尊会员剧，免费播放，-1为vip(只播放30秒)
        @Attribute(required = false)
        public String quality; // 排序清晰度
        @Attribute(required = false)
        public int hd;
        @Attribute(required = false)
        public String updateinfo;
        /**
         * The initializer survives parsing when the attribute is absent, because the parser only
         * writes attributes it finds; an explicit btnply="0" in the XML overrides it, and btndown
         * works the same way.
         */
        @Attribute(required = false)
        public int    btnply   = 1; // 是否显示播放按钮，缺省为 1
        @Attribute(required = false)
        public int    btndown  = 1; // 是否显示缓存按钮，缺省为 1
        @Attribute(required = false)
        public String rurl;
        @Attribute(required = false)
        public String durl;
        @Attribute(required = false)
        public String season;
        @Attribute(required = false)
        public String weibourl;
        @Attribute(required = false)
        public long mins;
        @Attribute(required = false)
        public int toply;

        /**
         * Prints a subset of fields: ourl, videoid, updateinfo, btnply, btndown, season, weibourl,
         * mins and toply are left out, so log lines do not show them.
         */
        @Override
        public String toString() {
            return "Cnt [name=" + name + ", udate=" + udate + ", from=" + from
                    + ", quality=" + quality + ", hd=" + hd + ", actor="
                    + actor + ", rurl=" + rurl + ", durl=" + durl + ", pic="
                    + pic + ", type=" + type + ", tp=" + tp + ", url=" + url
                    + ", vip=" + vip + "]";
        }
    }
}
