/*
 * Maps a search-word list: an optional host element and an sks wrapper holding inline sk entries,
 * each a name and url attribute pair.
 */
package com.evraren.player.client;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * HotwordRst.java
 *
 * @Class: com.evraren.player.client.HotwordRst
 */
@Root(strict = false)
public class HotwordRst extends Rst {

    @Element(required = false)
    public String host;
    @Element(required = false)
    public Sks    sks;

    @Root(strict = false)
    public static class Sk {
        @Attribute(required = false)
        public String name;
        @Attribute(required = false)
        public String url;
    }

    @Root(strict = false)
    public static class Sks {
        /**
         * An sks element with no sk children gives a null list, not an empty one.
         */
        @ElementList(inline = true, required = false, entry = "sk")
        public List<Sk> skList;
    }
}
