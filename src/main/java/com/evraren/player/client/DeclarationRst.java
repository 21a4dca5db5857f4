/*
 * Maps a response whose own field, tips, wraps inline tip entries; each Tip is read from
 * attributes only, all kept as strings. Missing attributes leave null and unknown markup is
 * skipped.
 */
package com.evraren.player.client;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * DeclarationRst.java
 *
 * @Class: com.evraren.player.client.DeclarationRst
 */
@Root(strict = false)
public class DeclarationRst extends Rst {

    @Element(required = false)
    public Tips tips;

    @Root(strict = false)
    public static class Tips {
        @ElementList(inline = true, required = false, entry = "tip")
        public List<Tip> tipList;

        /**
         * Relies on List.toString; Tip has no toString of its own, so entries print as default
         * object identities.
         */
        @Override
        public String toString() {
            return "Tips [tipList=" + tipList + "]";
        }
    }

    @Root(strict = false)
    public static class Tip {
        @Attribute(required = false)
        public String title;
        @Attribute(required = false)
        public String cnt;
        @Attribute(required = false)
        public String t;
        /**
         * type is a string, so comparisons against the listed codes must use string values such as
         * "1", not ints.
         */
        @Attribute(required = false)
        public String type; // 0:不可播放，1:可播放;2:有下载地址;3:有VIP地址,没下载地址
        @Attribute(required = false)
        public String btncancellabel;
        @Attribute(required = false)
        public String btnjumplabel;
        @Attribute(required = false)
        public String btns; // VIP标识，值为1
        @Attribute(required = false)
        public String durl; // 跳转下载地址
    }
}
