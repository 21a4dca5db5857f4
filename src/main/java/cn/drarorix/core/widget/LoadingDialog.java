package cn.drarorix.core.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import cn.drarorix.core.R;

/**
 * Every constructor except the single-argument one makes the dialog non-cancelable. That one shows
 * the default loading text.
 */
public class LoadingDialog extends AlertDialog {
	private TextView messageView;
	private String message = null;

	public LoadingDialog(Context context) {
		super(context);
		message = getContext().getResources().getString(
				R.string.msg_connection_loading);
	}

	public LoadingDialog(Context context, int theme, String message) {
		super(context, theme);
		this.message = message;
		setCancelable(false);
	}

	public LoadingDialog(Context context, String message) {
		super(context);
		this.message = message;
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.utpcore_view_tips_loading);
		messageView = (TextView) findViewById(R.id.tips_loading_msg);
		messageView.setText(message);
	}

	/**
	 * Only valid after onCreate, since messageView is assigned there.
	 */
	public void setText(String newMessage) {
		message = newMessage;
		messageView.setText(message);
	}

	public void setText(int resId) {
		setText(getContext().getResources().getString(resId));
	}
}
