/*
 * Shows one centred confirmation popup over the app container, built from either the one-button or
 * the two-button layout. Only one popup is tracked, in the static dialog field. show first
 * dismisses any existing popup, then inflates, styles and displays a new PopupWindow. dismiss
 * closes it and clears the field. Both buttons share the same listener, so the listener must tell
 * them apart by view id.
 */
package com.evraren.player.view;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evraren.player.FoneTv;
import com.evraren.player.R;
import com.evraren.player.util.UIUtil;

@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi" })
public class DialogSure {
	static PopupWindow dialog;

	/**
	 * 展示对话框
	 * 
	 * @param listener
	 *            事件监听
	 * @param resid
	 *            默认显示的文字资源id
	 * @param oneButton
	 *            默认false为两个按钮，true为一个按钮
	 */
	public static void show(View.OnClickListener listener, int resid,
			boolean oneButton) {
		// Closing the previous popup first keeps the static field pointing at the only popup on
		// screen.
		dismiss();
		View view = LayoutInflater.from(FoneTv.mInstance).inflate(
				oneButton ? R.layout.dialog_ok : R.layout.dialog_sure, null);
		TextView tip = (TextView) view.findViewById(R.id.dialog_sure_tip);
		tip.setText(resid);
		tip.setTextSize(UIUtil.getTextHeight1080p(60));
		tip.setTextColor(0XFFE3EDFE); 

		Button btn_ok = (Button) view.findViewById(R.id.dialog_sure_btn_ok);
		btn_ok.setTextSize(UIUtil.getTextHeight1080p(48));
		btn_ok.setTextColor(0XFFFBF7F7);
		btn_ok.setOnClickListener(listener);
		// Only the two-button layout has its cancel button looked up, styled and wired to the
		// listener.
		if (!oneButton) {
			Button btn_cancel = (Button) view.findViewById(R.id.dialog_sure_btn_cancel);
			btn_cancel.setTextSize(UIUtil.getTextHeight1080p(48));
			btn_cancel.setTextColor(0XFFFBF7F7);
			btn_cancel.setOnClickListener(listener);
		}

		dialog = new PopupWindow(FoneTv.mInstance);
		dialog.setContentView(view);
		dialog.setWidth(UIUtil.getDesignWidth(790));
		dialog.setHeight(UIUtil.getDesignHeight(360));
		// Focusable lets the popup take key events, so its buttons can receive focus.
		dialog.setFocusable(true);
		dialog.setOutsideTouchable(false);

		dialog.showAtLocation(FoneTv.mInstance.getContainer(), Gravity.CENTER,
				0, 0);
		// Focus is requested after showAtLocation, so the OK button starts out focused in the
		// shown window.
		btn_ok.requestFocus();
	}

	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The field is cleared even when the popup was not showing, so a second dismiss does
		// nothing.
		dialog = null;
	}
}
