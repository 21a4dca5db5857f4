package com.evraren.player.constant;

import com.evraren.player.client.LoginRst;

/**
 * State shared by the phone screens for the life of the process.
 */
public class FoneConstant {

	/** The reply of the start-up login call (channels, posters, update offer); null until it came. */
	public static LoginRst loginRst;

	/** Set once an update dialog has been shown, so no other shows in this run. */
	public static boolean isUpdate = false;

	/** Set when the play records have been fetched from the server since the user logged in. */
	public static boolean isLogin = false;

	/** Set when the default player settings were cleared. */
	public static boolean isClearDefaultSetting = false;
}
