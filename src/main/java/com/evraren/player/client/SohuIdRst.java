/*
 * Simple XML binding for a response whose optional idlist element carries five numeric ids.
 */
package com.evraren.player.client;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class SohuIdRst  extends Rst {
    @Element(required=false)
    public Ids idlist;
    @Root(strict=false)
    public static class Ids {
        /**
         * Absent ids keep the default 0, which cannot be told apart from a sent 0.
         */
        @Element(required=false)
        public long sid;
        @Element(required=false)
        public int site;
        @Element(required=false)
        public long vid;
        @Element(required=false)
        public int cid;
        @Element(required=false)
        public int tvid;
    }
}
