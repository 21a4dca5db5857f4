/*
 * Holds a linked video's detail and play strings, a display name and its LinkVideoFrom origin, all
 * as public fields set by the constructor.
 */
package com.evraren.player.play;

public class LinkVideoEvent {
	public LinkVideoEvent(String vgdetail, String xyzplay,LinkVideoFrom from, String name) {
		super();
		this.vgdetail = vgdetail;
		this.xyzplay = xyzplay;
		this.from = from;
		this.name = name;
	}

	// 投放时的名字
	public String name;

	public LinkVideoFrom from;

	public enum LinkVideoFrom {
		DETAILLINK, FULLLINK, LOCALLINK;
	}

	public String vgdetail;
	public String xyzplay;
}
