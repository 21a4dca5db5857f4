/*
 * Asks the user to confirm logout in a dialog shown at construction. On confirm it tells the
 * activity's handler to show a wait state, runs UserInfoManager.exitLogin on a new thread and then
 * sends LOGINOUT_SUCCESS, closes the dialog, and, when the network check passes, sends a
 * loginspace request whose callback only logs. The local logout and the server request run
 * independently, and neither waits for the other.
 */
package com.evraren.player.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.evraren.player.R;
import com.evraren.player.activity.personal.UserInfoActivity;
import com.evraren.player.client.Callback;
import com.evraren.player.client.Error;
import com.evraren.player.client.LoginspaceRst;
import com.evraren.player.client.Request;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;

public class LoginoutDialog implements OnClickListener {

	private UserInfoActivity mActivity;
	private CustomDialog dialog;
	private static final String TAG = "LoginoutDialog";
	
	/**
	 * mContext inflates the layout and gives the screen width; activity hosts the dialog and
	 * receives the handler messages.
	 */
	public LoginoutDialog(Context mContext, UserInfoActivity activity) {
		mActivity = activity;
		View changeNameView = LayoutInflater.from(mContext).inflate(R.layout.loginout_alert_dialog, null);
		dialog = new CustomDialog(activity,changeNameView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		changeNameView.setMinimumWidth((int) (ScreenUtil.getScreenWidthPix(mContext)*0.8));
        
        Button changeSureBtn = (Button) changeNameView.findViewById(R.id.loginout_sure_id);
        changeSureBtn.setOnClickListener(this);
        Button changeCancelBtn = (Button) changeNameView.findViewById(R.id.loginout_cancel_id);
        changeCancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginout_sure_id:
			// Sent before the thread starts, so the wait message is queued ahead of
			// LOGINOUT_SUCCESS.
			mActivity.mHandler.sendEmptyMessage(UserInfoActivity.SHOW_WAITTING);
			new Thread() {
				public void run() {
					UserInfoManager.exitLogin();
					// Posted from the background thread through the handler, so the activity
					// handles it on its handler's thread.
					mActivity.mHandler.sendEmptyMessage(UserInfoActivity.LOGINOUT_SUCCESS);
				};
			}.start();
			dialog.cancel();
			if (FoneUtil.isNetOkWithToast(mActivity.getApplicationContext())) {
				// Sent only when the network check returns true, after the dialog is already
				// cancelled.
				Request.getInstance().loginspace(-1 , 0, 0, null, new loginOutCallBack());
			}
			break;

		case R.id.loginout_cancel_id:
			dialog.cancel();
			break;
		}
	}
	
	private class loginOutCallBack implements Callback<LoginspaceRst> {

		@Override
		public void onSuccess(LoginspaceRst result) {
			// Both outcomes are only logged; no further action follows.
			L.v(TAG, "loginOutCallBack onSuccess", result.toString());
			
			if (result.result != 0 && result.error != null) {
				
			}

		}

		@Override
		public void onFailure(Error error) {
			L.v(TAG, "loginOutCallBack onFailure", "isNetworkError : " + error.isNetworkError() + " status : " + error.getStatus() + " reason : " + error.getReason());
			
		}

	}

}
