/*
 * Wraps a CustomDialog showing a waiting layout that outside touches and the back key cannot
 * dismiss; back only shows a please-wait toast. Callers show it with showWaitingDialog and remove
 * it with cancelWaitingDialog.
 */
package com.evraren.player.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.evraren.player.R;
import com.evraren.player.util.FoneUtil;

public class WaitingDialog {
	private static final String TAG = "ChangeUserNameDialog";
	private CustomDialog dialog;

	public WaitingDialog(final Context mContext, Activity activity) {
		View changeView = LayoutInflater.from(mContext).inflate(R.layout.com_waiting_dialog, null);
		dialog = new CustomDialog(activity, changeView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
					FoneUtil.showToast(mContext, "正在操作中,请稍候..");
				}
				// Returning false leaves the key unconsumed, but setCancelable(false) still keeps
				// back from closing the dialog.
				return false;
			}
		});
	}

	/**
	 * This replaces the toast-on-back listener set in the constructor, so the please-wait toast
	 * stops unless the new listener shows it.
	 */
	public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
		dialog.setOnKeyListener(onKeyListener);
	}

	public void showWaitingDialog() {
		dialog.show();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void cancelWaitingDialog() {
		dialog.cancel();
	}
}
