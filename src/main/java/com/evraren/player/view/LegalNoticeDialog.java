/*
 * Shows a modal dialog with a fixed legal-notice title and the caller's text as soon as it is
 * constructed. Only the confirm button closes it, passing the click to an optional listener first.
 */
package com.evraren.player.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.util.ScreenUtil;

public class LegalNoticeDialog implements View.OnClickListener {
	
	private TextView title;
	private TextView content;
	private AlertDialog dialog;
	private static final String TAG = "legalNoticeDialog";
	private View.OnClickListener listener;
	
	public LegalNoticeDialog(Context context, String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.declaration_dialog, null);
		dialog = builder.create();
		content = (TextView) view.findViewById(R.id.declaration_content);
		content.setText(text);
		title = (TextView) view.findViewById(R.id.declaration_title);
	    title.setText("法律声明");
	    Button changeSureBtn = (Button) view.findViewById(R.id.declaration_sure);
	    changeSureBtn.setOnClickListener(this);
	    // Minimum size is 85% of the screen's width and height.
	    view.setMinimumWidth((int) (ScreenUtil.getScreenWidthPix(context) * 0.85));
	    view.setMinimumHeight((int) (ScreenUtil.getScreenHeightPix(context) * 0.85));
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setView(view, 0, 0, 0, 0);
	    dialog.show();
	}
	
	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * The dialog exists from construction, so this can be called afterwards.
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		if (dialog != null) {
			dialog.setOnDismissListener(onDismissListener);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.declaration_sure:
			if (listener != null){
				listener.onClick(v);
			}
			// Runs after the listener; cancelling also fires any dismiss listener set above.
			dialog.cancel();
			break;
		}
	}

}
