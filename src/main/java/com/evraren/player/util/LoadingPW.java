/*
 * Shows one modal loading popup over a view and lets callers update its text or hide it. show
 * replaces any popup already on screen, and the dismiss callback reports whether the Back key
 * closed it.
 */
package com.evraren.player.util;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evraren.player.R;

public class LoadingPW extends PopupWindow {

	/**
	 * The popup now on screen, or null; setInfo and hide act only on this one.
	 */
	static LoadingPW instance;
	OnDismissDo mOnDismiss;
	boolean mForceStop;

	public LoadingPW(View view) {
		super(view);
	}

	public static void show(View view, boolean cancel) {
		show(view, null, cancel);
	}

	public static void show(View view, OnDismissDo odd) {
		show(view, odd, true);
	}

	public static void show(View view, OnDismissDo odd, final boolean cancel) {
		hide();
		instance = new LoadingPW(view);
		instance.setWidth(400);
		instance.setHeight(200);
		instance.setFocusable(true);
		instance.setOutsideTouchable(false);
		instance.setTouchable(true);
		instance.mOnDismiss = odd;
		// Captured so the dismiss listener reports on this popup even after instance points to a
		// newer one.
		final LoadingPW pw = instance;
		instance.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (pw.mOnDismiss != null)
					pw.mOnDismiss.onDismiss(pw.mForceStop);
			}
		});
		View cview = LayoutInflater.from(view.getContext()).inflate(
				R.layout.form_loading, null);
		cview.setFocusable(true);
		cview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				L.i("popwindow key:" + keyCode);
				// Back closes the popup only when cancel is true, and marks it force-stopped
				// before dismissing.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (cancel) {
						if (instance != null) {
							instance.mForceStop = true;
							instance.dismiss();
						}
					}
				}
				// Menu is always consumed, and Back too when cancel is true, so those keys never
				// reach the views beneath.
				return (keyCode == KeyEvent.KEYCODE_BACK && cancel)
						|| keyCode == KeyEvent.KEYCODE_MENU;
			}
		});
		instance.setContentView(cview);
		instance.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	public static void hide() {
		if (instance != null) {
			if (instance.isShowing())
				instance.dismiss();
			instance = null;
		}
	}

	public static void setInfo(String msg) {
		// Does nothing when no popup is showing.
		if (instance != null && instance.isShowing()) {
			TextView txt = ((TextView) instance.getContentView().findViewById(
					R.id.txt_loading_tip));
			txt.setText(msg);
			txt.invalidate();
		}
	}

	public interface OnDismissDo {
		void onDismiss(boolean forceStop);
	}
}
