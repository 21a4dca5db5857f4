package com.evraren.player.client;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply of vb: the user's VB coin count and face picture.
 */
@Root(strict = false)
public class VbRst extends Rst {

	@Element(required = false)
	public String host;

	@Element(required = false)
	public String shost;

	@Element(required = false)
	public String vb;

	@Element(required = false)
	public String faceurl;
}
