package com.evraren.player;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.evraren.player.message.Event;

/**
 * Base of the TV screens. FormManager creates a form with onCreate, shows getView() through
 * IFormExec.exePush, and calls onPush/onPop as it comes to or leaves the top of the stack;
 * FoneTv hands it keys, clicks and bus messages while it is on top.
 */
public abstract class Form {

	public void onCreate(Context context, Object value) {
	}

	public abstract View getView();

	public void onPush() {
	}

	public void onPop() {
	}

	public void onDestory() {
	}

	public void onPause() {
	}

	/**
	 * An existing instance brought to the top again gets its new value here.
	 */
	public void newValue(Object value) {
	}

	public Object onMessage(Event event, Object value) {
		return null;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	public void onClick(View view) {
	}

	public void sendMessage(Event event, Object value) {
		FoneTv.sendMessage(event, value);
	}
}
