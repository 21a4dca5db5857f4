/*
 * Reads a registration response into string fields that mirror part of the login response, plus
 * tx. Every element is optional, and absent ones stay null.
 */
package com.evraren.player.client;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class RegspaceRst extends Rst {

	@Element(required = false)
	public String host;

	@Element(required = false)
	public String shost;

	@Element(required = false)
	public String seqid;

	@Element(required = false)
	public String type;

	@Element(required = false)
	public String isflag;

	@Element(required = false)
	public String feeurl;

	@Element(required = false)
	public String userid;

	@Element(required = false)
	public String state;

	@Element(required = false)
	public String viptype;

	@Element(required = false)
	public String vipexpirestime;

	/**
	 * tx appears only here and not in the login response type.
	 */
	@Element(required = false)
	public String tx;

	@Element(required = false)
	public String nickname;

}
