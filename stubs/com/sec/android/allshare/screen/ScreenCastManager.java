// Stand-in for the Samsung AllShare SDK's ScreenCastManager (the SDK is not to be had): it opens
// the device's cast activity, passing the chosen screen mode. Only the called members.
package com.sec.android.allshare.screen;

import android.content.Context;
import android.content.Intent;

public class ScreenCastManager {

	public enum ScreenMode {
		SINGLE, DUAL
	}

	private final Context context;
	private final String castAction;
	private ScreenMode mode = ScreenMode.SINGLE;

	public ScreenCastManager(Context context, String castAction) {
		this.context = context;
		this.castAction = castAction;
	}

	public void setMode(ScreenMode mode) {
		this.mode = mode;
	}

	public void activateManagerUI() {
		Intent intent = new Intent(castAction);
		intent.putExtra("mode", mode.name());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
