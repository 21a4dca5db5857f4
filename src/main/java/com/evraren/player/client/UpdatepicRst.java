/*
 * Simple XML binding for a response carrying optional host, shost and faceurl strings.
 */
package com.evraren.player.client;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class UpdatepicRst extends Rst {
	@Element(required=false)
	public String host;
	@Element(required=false)
	public String shost;
    @Element(required=false)
    public String faceurl;
	
	@Override
	public String toString() {
		// Puts whatever Rst's toString returns ahead of this class's own fields.
		return super.toString() + "UpdatepicRst [host=" + host + ", shost="
				+ shost + ", faceurl=" + faceurl + "]";
	}
	
	
}
