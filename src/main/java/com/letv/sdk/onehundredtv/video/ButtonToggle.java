/*
 * Small UI helpers: one shows or hides a button, keeping its layout space while hidden, and a
 * static method sets window brightness from a 0–255 value.
 */
package com.letv.sdk.onehundredtv.video;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

public class ButtonToggle {

	public ButtonToggle() {

	}

	public MainActivity activity;

	public ButtonToggle(MainActivity activity) {

		this.activity = activity;
	}

	public void buttonToggle(Button button, boolean visible) {

		if (visible) {

			button.setVisibility(View.VISIBLE);

		} else {

			button.setVisibility(View.INVISIBLE);

		}

	}

	public static void setScreenBrightness(Activity activity, int value) {

		WindowManager.LayoutParams params = activity.getWindow().getAttributes();

		// Scales to the 0–1 range the window expects, so 255 gives 1.0 and 128 about 0.5;
		// out-of-range input is not clamped.
		params.screenBrightness = value / 255f;

		activity.getWindow().setAttributes(params);

	}

}
