/*
 * Stand-in for the Yunzhisheng voice input SDK (cn.yunzhisheng), which can't be had.
 * No speech recognizer is available here: the dialog tells the user so and, when it is
 * closed, ends the session with an error and no result.
 */
package cn.yunzhisheng.basic;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import cn.yunzhisheng.common.USCError;

public class USCRecognizerDialog extends Dialog {

	/** Error code reported when no recognition service is there. */
	public static final int ERROR_NO_RECOGNIZER = -1;

	private USCRecognizerDialogListener mListener;

	public USCRecognizerDialog(Context context, String appKey) {
		super(context);
		setTitle("Voice input");
		TextView message = new TextView(getContext());
		message.setPadding(32, 32, 32, 32);
		message.setText("Voice recognition is not available.");
		setContentView(message);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mListener != null) {
					mListener.onEnd(new USCError(ERROR_NO_RECOGNIZER, "no recognizer available"));
				}
			}
		});
	}

	public void setListener(USCRecognizerDialogListener listener) {
		mListener = listener;
	}
}
