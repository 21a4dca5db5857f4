/*
 * Declares getPriv and getNext, two string-returning calls that an implementer supplies.
 */
package com.evraren.player.playerform;

public interface FileListener {
	public String getPriv();
	public String getNext();
}
