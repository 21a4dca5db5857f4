package com.evraren.player.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.evraren.player.util.ActivityQueue;

/**
 * The FragmentActivity counterpart of BaseActivity: each subclass registers itself with
 * ActivityQueue when created and removes itself when destroyed.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements Stackable {

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getApplicationContext();
		push();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pop();
	}

	/**
	 * Does nothing by default; subclasses override it.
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
