/*
 * Shows an exit confirmation dialog as soon as it is constructed and wires its two buttons to this
 * object. Construction also sets the global FoneConstant.isUpdate flag and sizes the dialog to the
 * screen orientation. It then logs each stored error CID through Reporter and calls
 * Reporter.start. Confirm calls the application manager's exitSystem and closes the dialog; cancel
 * only closes it.
 */
package com.evraren.player.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.client.Reporter;
import com.evraren.player.constant.FoneConstant;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.ScreenUtil;

import java.util.ArrayList;

public class ExitDialog implements View.OnClickListener {

	private static final String TAG = "ExitDialog";
	private Context mContext;
	private CustomDialog dialog;
	private TextView desc;
	private TextView title;
	private String updateDesc;
	public static final int SUGGEST = 0;
	public static final int FORCE = 1;

	/**
	 * The order is: build the dialog, show it and bind its views, then report errors and start the
	 * reporter. This means the dialog is visible before any reporting runs.
	 */
	public ExitDialog(Context mContext, Activity activity, String desc) {
		updateDesc = desc;
		this.mContext = mContext;
		
		View updateView = LayoutInflater.from(mContext).inflate(
				R.layout.personal_exit_dialog, null);
		dialog = new CustomDialog(activity, updateView);
		initDialogView(mContext, updateView);
	
		reportErrorInfo();
		Reporter.start();
	}

	private void initDialogView(Context mContext, View updateView) {
		// The dialog can only be closed through its buttons, not by touching outside it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		FoneConstant.isUpdate = true;
		// 根据手机屏幕方向设置弹出框的布局宽
		if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			// For example, a 1080-pixel-wide portrait screen gives a minimum width of 864. A
			// 1920-pixel landscape screen gives 960 (half the width).
			updateView.setMinimumWidth((int) (ScreenUtil
					.getScreenWidthPix(mContext) * 0.80));
		} else {
			updateView.setMinimumWidth((int) (ScreenUtil
					.getScreenWidthPix(mContext) * 0.5));
		}

		title = (TextView) updateView.findViewById(R.id.update_title);
		title.setText("退出");
		desc = (TextView) updateView.findViewById(R.id.update_content_tv);
		desc.setText(updateDesc);
		
		Button changeSureBtn = (Button) updateView
				.findViewById(R.id.update_sure_id);
		changeSureBtn.setOnClickListener(this);
		Button changeCancelBtn = (Button) updateView
				.findViewById(R.id.update_cancel_id);
		changeCancelBtn.setOnClickListener(this);
	}
	
	/**
	 * Returns early on a null or empty list. Otherwise it logs each CID in order as a string with
	 * the value 1.
	 */
	private void reportErrorInfo() {
		@SuppressWarnings("static-access")
		ArrayList<Long> errorCidList = StorageModule.getInstance().getCIDListByError();
		if (errorCidList == null || errorCidList.isEmpty()) {
			return;
		}
		
		for (int i = 0; i < errorCidList.size(); i++) {
			Reporter.logError(errorCidList.get(i) + "", 1);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons bound in initDialogView route here; any other id does nothing.
		switch (v.getId()) {
		case R.id.update_sure_id:
			
			// exitSystem is called before the dialog is cancelled, so the confirm path triggers
			// the exit first.
			ApplicationManage.getAplicationManageInstance().exitSystem();
			dialog.cancel();
			break;
		case R.id.update_cancel_id:
			dialog.cancel();
			break;
		default:
			break;
		}
	}

	private int getScreenOrientation() {

		return mContext.getResources().getConfiguration().orientation;
	}
}
