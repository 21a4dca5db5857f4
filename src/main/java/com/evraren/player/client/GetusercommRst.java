/*
 * Maps a paged list of comment entries, each with content plus several id, time and URL
 * attributes, and an rp paging element. Unlike the optional mappings elsewhere, both elements and
 * every attribute here are required, so a response missing any of them fails to parse.
 */
package com.evraren.player.client;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * GetusercommRst.java
 *
 * @Class: com.evraren.player.client.GetusercommRst
 */
@Root(strict = false)
public class GetusercommRst extends Rst {

    @Element
    public Comments comments;

    @Element
    public Rp rp;

    @Root(strict = false)
    public static class Rp {
        /**
         * p and m must parse as ints; non-numeric text fails the whole response.
         */
        @Attribute
        public int p;
        @Attribute
        public int m;
        @Attribute
        public String nurl;
    }

    @Root(strict = false)
    public static class Comments {
        /**
         * The list alone is optional: an empty comments element yields a null list rather than a
         * failure.
         */
        @ElementList(inline = true, required = false, entry = "comment")
        public List<Comment> commentList;
    }

    @Root(strict = false)
    public static class Comment {
        @Attribute
        public String content;

        @Attribute
        public String vname;
        @Attribute
        public String videoid;
        @Attribute
        public String ctime;
        @Attribute
        public String cid;
        @Attribute
        public String vpic;
        @Attribute
        public String vurl;
        @Attribute
        public String surl;
        @Attribute
        public String hpurl;
        @Attribute
        public String dcurl;
        @Attribute
        public String hpturl;
    }

}
