/*
 * Holds five nested enums: MEDIA lists media kinds, and the four *_NAV enums each list one group's
 * entries.
 */
package com.evraren.player.message;

public class Enums {
	public static enum MEDIA {
		PIC, AUDIO, VIDEO, ALL, WEB_VIDEO
	}
	public enum OTHER_NAV{
		LAN,TV,IWORLD
	}
	public enum AIRONE_NAV{
		RECORD,HELP
	}
	public enum SET_NAV{
		LOGIN,DEVNAME,ABOUT
	}
	public enum WATCHTV_NAV{
		WATCHTV,HELP
	}
}
