/*
 * Maps a module-based listing response: besides host, shost and showposter, the root has a modules
 * wrapper whose inline module entries each describe one section with its own rp paging element and
 * cnts wrapper of inline cnt items. Data thus nests root → modules → module → cnts → cnt, with
 * every level except the wrappers read from attributes. Almost every value is kept as a string,
 * including paging fields that other responses map to int, so callers convert them. Unknown
 * attributes and elements are ignored, and missing ones leave null or 0.
 */
package com.evraren.player.client;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * HotspotRst.java
 *
 * @Class: com.evraren.player.client.HotspotRst
 */
@Root(strict = false)
public class HotspotRst extends Rst {

    @Element(required = false)
    public String  host;
    @Element(required = false)
    public String  shost;
    /**
     * showposter stays raw text; no boolean or number conversion happens here.
     */
    @Element(required = false)
    public String  showposter;
    @Element(required = false)
    public Modules modules;
    
    // module
    @Root(strict = false)
    public static class Module {
        @Attribute(required = false)
        public String name;
        @Attribute(required = false)
        public String type;
        @Attribute(required = false)
        public String pic;
        @Attribute(required = false)
        public String icon;
        @Attribute(required = false)
        public String h; // --热度
        @Attribute(required = false)
        public String memo;
        @Attribute(required = false)
        public String url;
        @Attribute(required = false)
        public String nurl;
        /**
         * Module.utp is an int, so an absent attribute reads as 0, which is not the value 1 marked
         * as custom.
         */
        @Attribute(required = false)
        public int    utp;    //1 为自定义模块
        @Attribute(required = false)
        public int    showtype;
        /**
         * Paging sits on each module here rather than on the root element as in the other
         * responses.
         */
        @Element(required = false)
        public Rp     rp;
        @Element(required = false)
        public Cnts   cnts;
    }

    @Root(strict = false)
    public static class Rp {
        /**
         * m and p are strings in this mapping, unlike the int fields of the other Rp types, so
         * numeric checks need parsing first.
         */
        @Attribute(required = false)
        public String m;
        @Attribute(required = false)
        public String p;
        @Attribute(required = false)
        public String nurl;
    }

    @Root(strict = false)
    public static class Cnts {
        /**
         * Inline entries: cnt elements sit directly under cnts, and with none present the list
         * stays null.
         */
        @ElementList(inline = true, required = false, entry = "cnt")
        public List<Cnt> cntList;
    }

    @Root(strict = false)
    public static class Cnt {
        @Attribute(required = false)
        public String name;// --节目名称
        @Attribute(required = false)
        public String url;//--节目videoid,此字段已废
        @Attribute(required = false)
        public String ourl;//--比较新的videoid
        @Attribute(required = false)
        public String pic1;//--节目图标1
        @Attribute(required = false)
        public String pic2;//--节目图标2
        @Attribute(required = false)
        public String desc;//--描述
        @Attribute(required = false)
        public String from;// ---台标id
        @Attribute(required = false)
        public String actor;//--演员
        @Attribute(required = false)
        public String bar;//--1代表可赞 -1代表不可赞
        @Attribute(required = false)
        public String rmd;//--0代表不可播放
        @Attribute(required = false)
        public String quality;//-- 如果quality有值，则表示为电影
        @Attribute(required = false)
        public String collectionurl;//-- 不为空，点击跳转至collectionurl相应地址
        @Attribute(required = false)
        public String rmdval;//--推荐来源
        @Attribute(required = false)
        public String favtyp;
        @Attribute(required = false)
        public String memo;
        @Attribute(required = false)
        public String weibourl;
        /**
         * btnply and btndown are strings here with no default of 1 as in the collection mapping,
         * so an absent attribute yields null.
         */
        @Attribute(required = false)
        public String btnply;
        @Attribute(required = false)
        public String btndown;//--下载处理方式
        @Attribute(required = false)
        public String furl;
        @Attribute(required = false)
        public String deurl;
        @Attribute(required = false)
        public String dfnt;
        @Attribute(required = false)
        public String updatenum;
        @Attribute(required = false)
        public String updatedetail;
        @Attribute(required = false)
        public String fbtn;
        /**
         * isad and utp are the only int attributes on Cnt; absent values read as 0.
         */
        @Attribute(required = false)
        public int    isad;
        @Attribute(required = false)
        public String labelimg;
        @Attribute(required = false)
        public String dir;//--文件名
        @Attribute(required = false)
        public String hd;
        @Attribute(required = false)
        public String dzdfeeid;//--单点计费id
        @Attribute(required = false)
        public String timelen;
        @Attribute(required = false)
        public int    utp; //--试看功能，1 是可试看，0 是不可试看
        @Attribute(required = false)
        public String ftype; //--类型
        @Attribute(required = false)
        public String toply;
        @Attribute(required = false)
        public String ftv;
    }

    @Root(strict = false)
    public static class Modules {
        /**
         * Inline entries named module sit directly inside modules; a wrapper with none gives a
         * null list.
         */
        @ElementList(inline = true, required = false, entry = "module")
        public List<Module> moduleList;
    }
}
