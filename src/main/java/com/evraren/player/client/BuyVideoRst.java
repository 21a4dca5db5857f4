/*
 * Maps an XML response carrying host and shost strings plus a wrapped list of Module entries, each
 * read only from attributes; strict=false makes the parser skip elements and attributes it has no
 * field for.
 */
package com.evraren.player.client;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * BuyVideoRst.java
 *
 * @Class: com.evraren.player.client.BuyVideoRst
 */
@Root(strict = false)
public class BuyVideoRst extends Rst {

    @Element(required = false)
    public String host;

    @Element(required = false)
    public String shost;

    /**
     * Not inline, so entries are read from a wrapper element named after this field; a missing
     * wrapper leaves the list null.
     */
    @ElementList(required = false)
    public List<Module> modules;

    @Root(strict = false)
    public static class Module {
        @Attribute(required = false)
        public String name;
        /**
         * Missing int attributes such as type, price, packageid and timelength stay 0, so 0 cannot
         * be told apart from absent.
         */
        @Attribute(required = false)
        public int type;
        @Attribute(required = false)
        public int price;
        @Attribute(required = false)
        public String pic;
        @Attribute(required = false)
        public int packageid;
        @Attribute(required = false)
        public int timelength;
    }
}
