package com.evraren.player.client;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Base of every reply of the phone API. result is 0 when the server did what was asked; otherwise
 * error carries the server's code and message.
 */
@Root(strict = false)
public class Rst {

	@Element(required = false)
	public int result = -1;

	@Element(required = false)
	public Error error;

	@Root(strict = false)
	public static class Error {

		@Element(required = false)
		public String errorcode;

		@Element(required = false)
		public String errormsg;

		@Override
		public String toString() {
			return "Error [errorcode=" + errorcode + ", errormsg=" + errormsg + "]";
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [result=" + result + ", error=" + error + "]";
	}
}
