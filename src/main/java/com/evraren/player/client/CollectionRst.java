package com.evraren.player.client;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply of collection (add, delete or clear favourites or play records); videoid names the video
 * the change was about.
 */
@Root(strict = false)
public class CollectionRst extends Rst {

	@Element(required = false)
	public String host;

	@Element(required = false)
	public String shost;

	@Element(required = false)
	public long videoid;
}
