/*
 * Base for the app's activities: each instance registers itself in ActivityQueue through push()
 * when created and removes itself through pop() when destroyed, so the queue holds only live
 * activities. It also gives subclasses short and long toast helpers that take a string or a
 * resource id.
 */
package com.evraren.player.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.evraren.player.util.ActivityQueue;

public abstract class BaseActivity extends Activity implements Stackable {

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context stays valid after this activity is destroyed, and every toast
		// helper below uses it.
		mContext = this.getApplicationContext();
		push();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pop();
	}

	/**
	 * Does nothing by default; subclasses may override this public hook.
	 */
	public void distanceLoginCallback() {

	}

	@Override
	public void push() {
		ActivityQueue.pushActivity(this);
	}

	@Override
	public void pop() {
		ActivityQueue.popActivity(this);
	}

	protected void showShortToast(int pResId) {
		this.showShortToast(this.mContext.getString(pResId));
	}

	protected void showShortToast(String pMsg) {
		Toast.makeText(this.mContext, pMsg, Toast.LENGTH_SHORT).show();
	}

	protected void showLongToast(int pResId) {
		this.showLongToast(this.mContext.getString(pResId));
	}

	protected void showLongToast(String pMsg) {
		Toast.makeText(this.mContext, pMsg, Toast.LENGTH_LONG).show();
	}

}
