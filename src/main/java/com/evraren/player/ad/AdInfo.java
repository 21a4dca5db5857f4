/*
 * Carries no fields or methods; AdManager hands it out through getAdInfo.
 */
package com.evraren.player.ad;

public class AdInfo {
	
}
