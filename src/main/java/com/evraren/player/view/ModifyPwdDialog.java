/*
 * Shows a modal dialog for changing the account password, checks the three entered fields locally
 * and sends the change request to the server. Clicking confirm reads the fields and runs
 * checkPwdData. Only when that passes does it tell the hosting UserInfoActivity, through its
 * mHandler, to show a waiting state, send the encoded passwords and close the dialog. The inner
 * callback later reports the outcome through the same handler and through toasts, so the
 * activity's handler stays the single place that ends the waiting state.
 */
package com.evraren.player.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evraren.player.R;
import com.evraren.player.activity.personal.UserInfoActivity;
import com.evraren.player.client.Callback;
import com.evraren.player.client.Request;
import com.evraren.player.client.Rst;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.LoginUtil;

public class ModifyPwdDialog implements View.OnClickListener {

	private final EditText originalPwdEt, newPwdEt, confirmPwdEt;
	private static final String TAG = "ModifyPwdDialog";
	private CustomDialog dialog;
	private UserInfoActivity mActivity;

	public ModifyPwdDialog(Context mContext, UserInfoActivity activity) {
		this.mActivity = activity;
		View changePwdView = LayoutInflater.from(mContext).inflate(R.layout.personal_change_pwd_dialog, null);
		// The dialog is shown before the fields are looked up, and the view's minimum width is set
		// to 80% of the display width afterwards, e.g. 1080 px gives 864 px.
		dialog = new CustomDialog(activity, changePwdView);
		dialog.show();
		changePwdView.setMinimumWidth((int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.8));
		originalPwdEt = (EditText) changePwdView.findViewById(R.id.dialog_origional_pwd_et);
		newPwdEt = (EditText) changePwdView.findViewById(R.id.dialog_new_pwd_et);
		confirmPwdEt = (EditText) changePwdView.findViewById(R.id.dialog_confirm_pwd_et);

		Button changeSureBtn = (Button) changePwdView.findViewById(R.id.change_name_sure_id);
		changeSureBtn.setOnClickListener(this);

		Button changeCancelBtn = (Button) changePwdView.findViewById(R.id.change_name_cancel_id);
		changeCancelBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_name_sure_id:
			// Nothing is read or sent unless the network check returns true.
			if (FoneUtil.isNetOkWithToast(mActivity.getApplication())) {
				String oldData = originalPwdEt.getText().toString();
				String newData = newPwdEt.getText().toString();
				String againData = confirmPwdEt.getText().toString();
				if (checkPwdData(oldData, newData, againData)) {
					mActivity.mHandler.sendEmptyMessage(UserInfoActivity.SHOW_WAITTING);
					// The old password is MD5-hashed and then Base64-encoded, while the new one is
					// only Base64-encoded, so the server receives the two in different forms.
					oldData = FoneUtil.Base64Encode(FoneUtil.Md5(oldData));
					newData = FoneUtil.Base64Encode(newData);
					mActivity.mHandler.sendEmptyMessage(UserInfoActivity.SHOW_WAITTING);
					Request.getInstance().updateuser(1, oldData, newData, new changePswCallback());
					// The dialog closes right after the request is queued, without waiting for the
					// reply; changePswCallback handles the result even though the dialog is
					// already gone.
					dialog.dismiss();
				}
			}
			break;
		case R.id.change_name_cancel_id:
			dialog.dismiss();
			break;
		}
	}

	/**
	 * Runs the checks in a fixed order and reports only the first one that fails, as a toast,
	 * returning false; it returns true only when every check passes. For example, old "abc123"
	 * with new "abc123" stops at the same-password check before the format check is reached. A new
	 * password that breaks the format and also differs from the confirmation reports the format
	 * error, not the mismatch.
	 */
	public boolean checkPwdData(String oldData, String newData, String againData) {
		if (TextUtils.isEmpty(oldData)) {
			Toast.makeText(mActivity.getApplicationContext(), "请输入旧密码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(newData)) {
			Toast.makeText(mActivity.getApplicationContext(), "请输入新密码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(againData)) {
			Toast.makeText(mActivity.getApplicationContext(), "请再次输入新密码", Toast.LENGTH_SHORT).show();
		} else if (oldData.equals(newData)) {
			Toast.makeText(mActivity.getApplicationContext(), "新旧密码相同", Toast.LENGTH_SHORT).show();
		} else if (!LoginUtil.checkPassword(newData)) {
			Toast.makeText(mActivity.getApplicationContext(), "密码由6-24位英文数字组成", Toast.LENGTH_SHORT).show();
		} else if (!newData.equals(againData)) {
			Toast.makeText(mActivity.getApplicationContext(), "新密码输入不一致", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	private class changePswCallback implements Callback<Rst> {
		@Override
		public void onSuccess(Rst t) {
			L.v(TAG, "loginOutCallBack onSuccess", t.toString());

			// A reply counts as success when either the result is 0 or no error object came back.
			if (t.result == 0 || t.error == null) {
				mActivity.mHandler.sendEmptyMessage(UserInfoActivity.CHANGE_PSW_SUCCESS);
			} else {
				L.v(TAG, "onSuccess", "errorcode : " + t.error.errorcode);
				try {
					// A null or non-numeric errorcode makes Integer.valueOf throw, which the catch
					// below turns into a generic toast instead of a crash.
					int code = Integer.valueOf(t.error.errorcode);
					switch (code) {
					// Codes 111 and 116 both mean the original password was wrong; every other
					// code gets a generic failure toast.
					case 111:
					case 116:
						FoneUtil.showToast(mActivity.getApplicationContext(), "原密码输入有误");
						break;
					default:
						FoneUtil.showToast(mActivity.getApplicationContext(), "修改失败");
						break;
					}
				} catch (Exception e) {

					FoneUtil.showToast(mActivity.getApplicationContext(), "登录失败");
				}
				// The waiting state is ended on every error path; on success, the activity instead
				// receives CHANGE_PSW_SUCCESS.
				mActivity.mHandler.sendEmptyMessage(UserInfoActivity.CANCEL_WAITTING);
			}
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			// The waiting state is cancelled before logging, so the UI is released even if
			// building the log text were to fail.
			mActivity.mHandler.sendEmptyMessage(UserInfoActivity.CANCEL_WAITTING);
			L.v(TAG, "LoginCallBack onFailure", "isNetworkError : " + error.isNetworkError() + " status : "
					+ error.getStatus() + " reason : " + error.getReason());

			if (error.isNetworkError()) {
				FoneUtil.showToast(mActivity.getApplicationContext(), "网络超时,请稍后重试");
			} else {
				FoneUtil.showToast(mActivity.getApplicationContext(), "请求失败");
			}
		}
	}
}
