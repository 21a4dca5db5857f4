/*
 * Adds one optional index element, kept as text, to the Rst response; absent leaves null.
 */
package com.evraren.player.client;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * GetindexRst.java
 *
 * @Class: com.evraren.player.client.GetindexRst
 */
@Root(strict = false)
public class GetindexRst extends Rst {
    @Element(required = false)
    public String index;
}
