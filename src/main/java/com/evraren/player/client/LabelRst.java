/*
 * Maps a tag list whose paging values m, p, rp and nurl are attributes on the root element and
 * whose host and tags are required child elements, so a response lacking any of them fails to
 * parse.
 */
package com.evraren.player.client;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * LabelRst.java
 *
 * @Class: com.evraren.player.client.LabelRst
 */
@Root(strict = false)
public class LabelRst extends Rst {
    @Attribute
    public int    m;
    @Attribute
    public int    p;
    @Attribute
    public String rp;
    @Attribute
    public String nurl;

    @Element
    public String host;

    @Element
    public Tags   tags;

    @Root(strict = false)
    public static class Tags {
        /**
         * Only the tag list is optional; each tag present still needs both name and id, or parsing
         * fails.
         */
        @ElementList(inline = true, required = false, entry = "tag")
        public List<Tag> tagList;
    }

    @Root(strict = false)
    public static class Tag {
        @Attribute
        public String name;
        @Attribute
        public String id;
    }
}
