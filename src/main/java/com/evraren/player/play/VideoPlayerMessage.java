/*
 * A message holder with what, arg1, arg2 and obj fields, where the MESSGAE_* constants 1 to 8 are
 * values for what. With the no-argument constructor, the numbers are 0 and obj is null.
 */
package com.evraren.player.play;

public class VideoPlayerMessage {
	
	public static final int MESSGAE_CHANGE_VIDEO = 1;
	
	public static final int MESSGAE_CHANGE_FROM = 2;
	
	public static final int MESSGAE_OPEN_RELEATED = 3;
	
	public static final int MESSGAE_HEADSETPLUG_OUT = 4;
	
	public static final int MESSGAE_SCREEN_OFF = 5;
	
	public static final int MESSGAE_SDCARD_EJECT = 6;
	
	public static final int MESSGAE_CALL_STATE_RINGING = 7;
	
	public static final int MESSGAE_USER_PRESENT = 8;
	
	public int what;
	public int arg1;
	public int arg2;
	public  Object obj;
	
	
	public VideoPlayerMessage() {
		super();
	}
	public VideoPlayerMessage(int what) {
		super();
		this.what = what;
	}
	@Override
	public String toString() {
		return "VideoPlayerMessage [what=" + what + ", arg1=" + arg1
				+ ", arg2=" + arg2 + ", obj=" + obj + "]";
	}
	
	

}
