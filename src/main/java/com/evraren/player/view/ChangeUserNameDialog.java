/*
 * Lets the user enter a new user name, checks it locally and submits it to the server, reporting
 * progress through the owning UserInfoActivity's handler. onClick checks the network and the name
 * rules, keeps the candidate in tempUserName, base64-encodes it and calls Request.updateuser with
 * a changeUserNameCallback. The callback either reports the error and hides the waiting indicator,
 * or saves the name locally on a background thread and posts CHANGE_USERNAME_SUCCESS. Both paths
 * clear tempUserName, which links the click to the later server answer.
 */
package com.evraren.player.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evraren.player.R;
import com.evraren.player.activity.personal.UserInfoActivity;
import com.evraren.player.client.Callback;
import com.evraren.player.client.Request;
import com.evraren.player.client.Rst;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.LoginUtil;
import com.evraren.player.util.ScreenUtil;

/**
 * @Description: 修改用户昵称对话框
 */
public class ChangeUserNameDialog implements View.OnClickListener {

	private static final String TAG = "ChangeUserNameDialog";
	private EditText change_name_et;
	private CustomDialog dialog;
	private TextView title;
	private UserInfoActivity mActivity;
	/**
	 * Holds the plain name while the request is pending, since the request only carries its
	 * encoded form.
	 */
	private String tempUserName;   //临时昵称
	
	public ChangeUserNameDialog(Context context, UserInfoActivity act) {
		mActivity = act;
		View changeNameView = LayoutInflater.from(context).inflate(R.layout.personal_change_name_dialog, null);
		dialog = new CustomDialog(act, changeNameView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		changeNameView.setMinimumWidth((int)(ScreenUtil.getScreenWidthPix(context) * 0.8));
		change_name_et = (EditText) changeNameView.findViewById(R.id.change_name_et);
		title = (TextView) changeNameView.findViewById(R.id.change_name_title);
		// The title is registered as a click target, but onClick has no case for it, so tapping it
		// does nothing.
		title.setOnClickListener(this);
		title.setText("修改用户名");
		change_name_et.setHint(R.string.regist_username_text);
		Button changeSureBtn = (Button) changeNameView.findViewById(R.id.change_name_sure_id);
		changeSureBtn.setOnClickListener(this);
		Button changeCancelBtn = (Button) changeNameView.findViewById(R.id.change_name_cancel_id);
		changeCancelBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_name_sure_id:
			// When the network check fails, the whole branch is skipped and the dialog stays open.
			if(FoneUtil.isNetOkWithToast(mActivity.getApplicationContext())){
			try {
				String username = change_name_et.getText().toString();
				//验证用户名的合法性
				if(!LoginUtil.checkUserName(username)){
					Toast.makeText(mActivity.getApplicationContext(), "用户名不符合规则", Toast.LENGTH_SHORT).show();
					// Breaking here skips dialog.cancel below, so the user can correct the name in
					// place.
					break;
				}else{
					tempUserName = username;
					String newvalue = FoneUtil.Base64Encode(username);
					// Waiting is shown before the request starts; both failure paths of the
					// callback send CANCEL_WAITTING to hide it again.
					mActivity.mHandler.sendEmptyMessage(UserInfoActivity.SHOW_WAITTING);
					//开始执行修改昵称的任务，调用更新接口
					Request.getInstance().updateuser(2, "", newvalue, new changeUserNameCallback());
				}
			} catch (Exception e) {
				e.printStackTrace();
				L.e(TAG, "onClick",e.getMessage());
			}
			// Reached after the request is sent or after an exception, so the dialog closes in
			// both cases; the server's answer arrives later through the callback.
			dialog.cancel();
			}
			break;
		case R.id.change_name_cancel_id:
			dialog.cancel();
			break;
		default:
			break;
		}
		
	}

	private class changeUserNameCallback implements Callback<Rst> {

		@Override
		public void onSuccess(Rst t) {

			L.v(TAG, "changeUserNameCallback onSuccess", t.toString());
			// Only a non-zero result together with an error object counts as failure; anything
			// else, including a non-zero result with no error, takes the success branch.
			if (t.result != 0 && t.error != null) {
				L.v(TAG, "onSuccess", "errorcode : "+ t.error.errorcode);
				try {
					// errorcode is parsed as an integer; a non-numeric code throws and falls
					// through to the generic message in the catch.
					switch (Integer.valueOf(t.error.errorcode)) {
					case 117:
						FoneUtil.showToast(mActivity.getApplicationContext(), "用户名输入有误");
						break;
					default:
						FoneUtil.showToast(mActivity.getApplicationContext(), "修改失败");
						break;
					}
				} catch (Exception e) {
					FoneUtil.showToast(mActivity.getApplicationContext(), "修改失败");
				}
				
				mActivity.mHandler.sendEmptyMessage(UserInfoActivity.CANCEL_WAITTING);
				//将临时昵称置为null
				tempUserName = null;
			} else {
				// The local save runs off the callback's thread; the handler message carries a
				// copy of the name taken before tempUserName is cleared at the end.
				new Thread(){
					public void run() {
						// 保存修改后的用户昵称
						UserInfoManager.saveUserid(tempUserName);
						// 置当前的是否修改昵称为已修改(1)
						UserInfoManager.saveIsModified("1");
						mActivity.mHandler.obtainMessage(UserInfoActivity.CHANGE_USERNAME_SUCCESS, new String(tempUserName))
								.sendToTarget();
					
						//将临时昵称置为null
						tempUserName = null;
					};
				}.start();
			}
			
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			
			L.v(TAG, "changeUserNameCallback onFailure", "isNetworkError : "
					+ error.isNetworkError() + " status : "
					+ error.getStatus() + " reason : " + error.getReason());
			mActivity.mHandler.sendEmptyMessage(UserInfoActivity.CANCEL_WAITTING);
			tempUserName = null;
			if (error.isNetworkError()) {
				FoneUtil.showToast(mActivity.getApplicationContext(), "网络超时,请稍后重试");
			} else {
				FoneUtil.showToast(mActivity.getApplicationContext(), "修改失败");
				tempUserName = null;
			}
		}
	}

	
}
