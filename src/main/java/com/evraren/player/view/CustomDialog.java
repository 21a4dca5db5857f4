package com.evraren.player.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evraren.player.R;

/**
 * The app's plain dialog: no title, transparent frame, showing the view it is given.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.update_dialog);
	}

	public CustomDialog(Activity activity, View view) {
		super(activity, R.style.update_dialog);
		setContentView(view);
	}

	/** A parent for inflating a dialog's view, so the view's root layout attributes apply. */
	public static class CustomLayout extends LinearLayout {
		public CustomLayout(Context context) {
			super(context);
		}

		public CustomLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}
}
