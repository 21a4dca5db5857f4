/*
 * Activity that finishes itself right away in onCreate, so it never shows a screen.
 */
package com.evraren.player.activity;

import android.app.Activity;
import android.os.Bundle;

public class FoneDefaultSettings extends Activity {

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		this.finish();
	}

}
