/*
 * A value object carrying a play URL and three playback flags (playing, full screen, related); the
 * constructor sets the public fields and toString prints all four.
 */
package com.evraren.player.play;

public class ChangeVideoEvent{
	public String xyzPlayUrl;
    public boolean isPlaying;
    public boolean isFullScreen;
    public boolean isRelated;
    
	public ChangeVideoEvent(String xyzPlayUrl, boolean isPlaying,
			boolean isFullScreen, boolean isRelated) {
		super();
		this.xyzPlayUrl = xyzPlayUrl;
		this.isPlaying = isPlaying;
		this.isFullScreen = isFullScreen;
		this.isRelated = isRelated;
	}
	
	@Override
	public String toString() {
		return "ChangeVideoEvent [xyzPlayUrl=" + xyzPlayUrl + ", isPlaying="
				+ isPlaying + ", isFullScreen=" + isFullScreen + ", isRelated="
				+ isRelated + "]";
	}
	
}
