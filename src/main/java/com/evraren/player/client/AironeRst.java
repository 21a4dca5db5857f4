/*
 * Adds one optional host element to the Rst response when parsing XML; unknown elements are
 * skipped and an absent host leaves null.
 */
package com.evraren.player.client;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * AironeRst.java
 *
 * @Class: com.evraren.player.client.AironeRst
 */
@Root(strict = false)
public class AironeRst extends Rst {

    @Element(required = false)
    public String host;
}
