/*
 * Edits the logged-in user's nickname in a dialog and submits the change to the server. The
 * constructor shows the dialog and prefills the current name. A text watcher dims the confirm
 * button and makes it unclickable while the trimmed text equals the stored nickname. On confirm,
 * the name is validated, Base64-encoded and sent with Request.updateuser, while the activity's
 * Handler is told to show a waiting state. The callback then either shows an error toast and ends
 * the waiting state, or saves the name locally on a background thread and posts
 * CHANGE_NICKNAME_SUCCESS. tempNickName carries the submitted name from the click to the callback.
 */
package com.evraren.player.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.LoginUtil;
import com.evraren.player.util.ScreenUtil;

public class ChangeNickNameDialog implements
		android.view.View.OnClickListener {

	private static final String TAG = "ChangeNickNameDialog";
	private UserInfoActivity mActivity;

	private CustomDialog dialog;
	private Button changeSureBtn;
	private Button changeCancelBtn;
	//新昵称
	private String tempNickName;

	private EditText change_name_et;
	
	/**
	 * Confirm-button text colors for the clickable state: the pressed color while touched, the
	 * normal color otherwise.
	 */
	private ColorStateList mColorStateList;
	
	public ChangeNickNameDialog(Context mContext, UserInfoActivity activity){
		mActivity = activity;
		mColorStateList = createColorStateList(0xFF555555,0xFFEC6810);
		View changeNameView = LayoutInflater.from(mContext).inflate(R.layout.personal_change_name_dialog,null);
		dialog = new CustomDialog(activity,changeNameView);
		// Touches outside the dialog do not close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		changeNameView.setMinimumWidth((int) (ScreenUtil
				.getScreenWidthPix(mContext) * 0.8));
		
		change_name_et = (EditText) changeNameView
				.findViewById(R.id.change_name_et);
		changeSureBtn = (Button) changeNameView
				.findViewById(R.id.change_name_sure_id);
		changeSureBtn.setOnClickListener(this);
		changeCancelBtn = (Button) changeNameView
				.findViewById(R.id.change_name_cancel_id);
		changeCancelBtn.setOnClickListener(this);
		
		change_name_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed, so adding only spaces around the current name still counts
				// as unchanged. A plain int color replaces the state list until the text differs
				// again.
				if (change_name_et.getText().toString().trim()
						.equals(UserInfoManager.getUserNickName())) {
					changeSureBtn.setClickable(false);
					changeSureBtn.setTextColor(0xFFC1C3C6);
				} else {
					changeSureBtn.setTextColor(mColorStateList);
					changeSureBtn.setClickable(true);
				}
				
			}
		});
		
		// The watcher is attached before this setText, so prefilling the current name disables
		// confirm at once. The cursor is placed after the last character.
		if (UserInfoManager.isLogin()){
			change_name_et.setText(UserInfoManager.getUserNickName());
			change_name_et.setSelection(UserInfoManager.getUserNickName()
					.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_name_sure_id:
			// When the network check returns false, nothing else happens and the dialog stays
			// open.
			if(FoneUtil.isNetOkWithToast(mActivity.getApplicationContext())){
				try {
					String nickName = change_name_et.getText().toString().trim();
					// A break inside the try leaves the switch and skips dialog.cancel(), so the
					// dialog stays open for another attempt.
					if (TextUtils.isEmpty(nickName)) {
						FoneUtil.showToast(mActivity.getApplicationContext(), "请输入昵称");
						break;
					}
					if (!LoginUtil.checkNickName(nickName)) {
						Toast.makeText(mActivity.getApplicationContext(), "昵称太短或太长",
								Toast.LENGTH_SHORT).show();
						break;
					}else if (nickName.equals(UserInfoManager.getUserNickName())) {
						Toast.makeText(mActivity.getApplicationContext(),
								"与原昵称相同", Toast.LENGTH_SHORT).show();
						break;
					}
					// Kept for the callback to save on success; both callback paths clear it
					// afterwards.
					tempNickName = nickName;
					String newvalue = FoneUtil.Base64Encode(nickName);
					mActivity.mHandler.sendEmptyMessage(UserInfoActivity.SHOW_WAITTING);
					Request.getInstance().updateuser(0, "", newvalue,
							new changeNameCallback());
				} catch (Exception e) {
					e.printStackTrace();
					L.e(TAG, "onClick", e.getMessage());
				}
				// Runs after the request is sent and also after a caught exception, so the dialog
				// closes in both cases.
				dialog.cancel();
			}
			break;
		case R.id.change_name_cancel_id:
			dialog.cancel();
			break;
		}
	}

	private ColorStateList createColorStateList(int normal, int pressed) {
		// ColorStateList uses the first state set that matches. Pressed and enabled gets the
		// pressed color, enabled alone gets the normal color, and the empty set matches every
		// remaining state with the normal color.
		int[] colors = new int[] { pressed, normal, normal };
		int[][] states = new int[3][];
		states[0] = new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled };
		states[1] = new int[] { android.R.attr.state_enabled };
		states[2] = new int[] {};
		ColorStateList colorList = new ColorStateList(states, colors);
		return colorList;
	}
	
	private class changeNameCallback implements Callback<Rst> {
		@Override
		public void onSuccess(Rst t) {
			L.v(TAG, "changeNameCallback onSuccess",t.toString());
			// A response counts as failed only when result is nonzero and an error object is
			// present; every other response takes the success branch.
			if (t.result != 0 && t.error != null) { // 失败
				L.v(TAG, "onSuccess", "errorcode : " + t.error.errorcode);
				try {
					// errorcode is parsed as an integer; text that is not a number throws, and the
					// catch shows the generic failure toast instead.
					switch (Integer.valueOf(t.error.errorcode)) {
					case 112:
						FoneUtil.showToast(mActivity.getApplicationContext(),
								"昵称不符合要求，请更换");
						break;
					case 707: // 名字已存在
						FoneUtil.showToast(mActivity.getApplicationContext(),
								"抱歉，昵称已存在，请重新填写");
						break;
					default: // 其它错误
						FoneUtil.showToast(mActivity.getApplicationContext(),
								"昵称修改失败");
						break;
					}
				} catch (Exception e) {
					FoneUtil.showToast(mActivity.getApplicationContext(),
							"昵称修改失败");
				}
				
				mActivity.mHandler.sendEmptyMessage(UserInfoActivity.CANCEL_WAITTING);
				tempNickName = null;
			} else { // 成功 更改本地配置
				// Asynchronously run task
				new Thread() {
					public void run() {
						UserInfoManager
								.saveUserNickName(tempNickName);
						mActivity.mHandler
								.obtainMessage(UserInfoActivity.CHANGE_NICKNAME_SUCCESS,
										new String(tempNickName))
								.sendToTarget();
						tempNickName = null;
					}
				}.start();
			}
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			L.v(TAG, "changeNameCallback onFailure",
					"isNetworkError : " + error.isNetworkError() + " status : " + error.getStatus() + " reason : "
							+ error.getReason());
			// Ends the waiting state first, then shows a timeout toast for network errors and a
			// generic failure toast for anything else.
			mActivity.mHandler.sendEmptyMessage(UserInfoActivity.CANCEL_WAITTING);
			tempNickName = null;
			if (error.isNetworkError()) {
				FoneUtil.showToast(mActivity.getApplicationContext(),
						"网络超时,请稍后重试");
			} else {
				FoneUtil.showToast(mActivity.getApplicationContext(),
						"请求失败");
				tempNickName = null;
			}
		}
	}
}
