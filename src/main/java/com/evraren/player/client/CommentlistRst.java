/*
 * Maps a comment-list response: optional host, shost, aurl and count elements, a comments wrapper
 * holding inline comment entries, and an rp element with paging attributes. Each Comment can carry
 * its own res element whose inline res entries become Re objects, giving two levels of nested
 * entries. All fields are optional and unknown markup is ignored, so partial responses parse with
 * null or 0 values.
 */
package com.evraren.player.client;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * CommentlistRst.java
 *
 * @Class: com.evraren.player.client.CommentlistRst
 */
@Root(strict = false)
public class CommentlistRst extends Rst {

    @Element(required = false)
    public String    host;
    @Element(required = false)
    public String    shost;
    @Element(required = false)
    public String    aurl;
    /**
     * count is read as element text and must parse as an integer; a missing element leaves 0.
     */
    @Element(required = false)
    public int       count;
    @Element(required = false)
    public Comments  comments;
    @Element(required = false)
    public Rp        rp;
    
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
    public static class Re {
        @Attribute(required = false)
        public String name;
        /**
         * time is kept as raw text; nothing here parses it as a date.
         */
        @Attribute(required = false)
        public String time;
        @Attribute(required = false)
        public String text;

        @Attribute(required = false)
        public String icon;
        @Attribute(required = false)
        public String hurl;
    }

    @Root(strict = false)
    public static class Res {
        /**
         * Inline entries named res sit directly under the res element, so the XML nests res inside
         * res; a res element with no entries gives a null list.
         */
        @ElementList(inline = true, required = false, entry = "res")
        public List<Re> reList;
    }

    @Root(strict = false)
    public static class Comment {
        @Attribute(required = false)
        public String comefrom;    // 来源
        @Attribute(required = false)
        public String name;        // 主标题
        @Attribute(required = false)
        public String text;        // 主文
        @Attribute(required = false)
        public String content;
        @Attribute(required = false)
        public String purl;        // 配图
        @Attribute(required = false)
        public String recdetailurl;
        @Attribute(required = false)
        public String icon;
        @Attribute(required = false)
        public String time;
        @Attribute(required = false)
        public String seqid;
        /**
         * ft is the only int attribute on Comment; an absent value reads as 0.
         */
        @Attribute(required = false)
        public int    ft;
        @Attribute(required = false)
        public String hpurl;
        
        @Element(required = false)
        public Res     res;
    }

    @Root(strict = false)
    public static class Comments {
        @ElementList(inline = true, required = false, entry = "comment")
        public List<Comment> commentList;
    }

}
