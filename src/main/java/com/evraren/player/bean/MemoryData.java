/*
 * Holds storage usage as an integer percentage and the remaining space as text, set and read
 * through the accessors and printed by toString.
 */
package com.evraren.player.bean;

public class MemoryData {

	private int stroagePrecents;
	private String spaceLeft;

	public int getStroagePrecents() {
		return stroagePrecents;
	}
	public void setStroagePrecents(int stroagePrecents) {
		this.stroagePrecents = stroagePrecents;
	}
	public String getSpaceLeft() {
		return spaceLeft;
	}
	public void setSpaceLeft(String spaceLeft) {
		this.spaceLeft = spaceLeft;
	}
	@Override
	public String toString() {
		return "MemoryData [stroagePrecents=" + stroagePrecents
				+ ", spaceLeft=" + spaceLeft + "]";
	}

}
