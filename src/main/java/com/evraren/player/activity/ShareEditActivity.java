/*
 * Lets the user edit and send a share message to a social platform. onCreate reads a ShareInfo
 * from the intent's "shareInfo" extra and finishes if it is absent; otherwise it sets up views,
 * the handler and the share manager in that order. Send checks and rewrites mShareInfo.text, shows
 * the waiting overlay and passes the info to SNSShareManager. The share listener then hides the
 * overlay and closes the screen on success, failure or cancel. Platform login results reach
 * onActivityResult and go on to SNSLoginManager.
 */
package com.evraren.player.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.client.Reporter;
import com.evraren.player.sns.ISNSShareManager;
import com.evraren.player.sns.bean.SNSUserInfo;
import com.evraren.player.sns.bean.ShareInfo;
import com.evraren.player.sns.impl.SNSLoginManager;
import com.evraren.player.sns.impl.SNSShareManager;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;

public class ShareEditActivity extends BaseActivity implements View.OnClickListener {

	private static String TAG = "ShareEditActivity";

	/**
	 * Posted by the share listener on success, so hiding the overlay and finishing run on the
	 * main-thread handler built in iniHandler.
	 */
	private final static int SNS_SHARE_SUCCESS = 1;

	private Intent intent;
	private Button backBt;
	private Button sendBt;
	private TextView sharePlatformTitle;
	private EditText editContent;
	private LinearLayout waitting;

	private SNSShareManager mShareManager;
	private ShareInfo mShareInfo;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_edit_view);

		// getShareInfo must run before initView, because initView and setTitle read mShareInfo.
		if (!getShareInfo()) {
			L.v(TAG, "onCreate", "shareInfo is null !!");
			finish();
			return;
		}

		initView();
		iniHandler();
		iniShareManager();
		editContent.requestFocus();
		// Caps the text at 120 characters: pasting 130 characters keeps the first 120 and puts the
		// caret at the end. The setText call fires the watcher again, but 120 is not over the
		// limit, so it stops there.
		editContent.addTextChangedListener(new TextWatcher() {

			private String currentText = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				currentText = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (currentText.length() > 120) {
					FoneUtil.showToast(mContext, "已经达到最大字数");
					editContent.setText(currentText.substring(0, 120));
					editContent.setSelection(120);
				}
			}
		});
		showInput(editContent);
	}

	private void initView() {
		waitting = (LinearLayout) findViewById(R.id.share_edit_waitting_ll);
		backBt = (Button) findViewById(R.id.common_title_left_bt);
		sendBt = (Button) findViewById(R.id.common_title_right_bt);
		sharePlatformTitle = (TextView) findViewById(R.id.common_left_title_tv);
		editContent = (EditText) findViewById(R.id.share_content_et);
		editContent.addTextChangedListener(new TextWatcher() {

			private String currentText = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				currentText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (currentText.length() > 120) {
					FoneUtil.showToast(mContext, "已经达到最大字数");
					editContent.setText(currentText.substring(0, 120));
					editContent.setSelection(120);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		});

		// Prefills the editor with any text the caller put in the ShareInfo.
		if (!TextUtils.isEmpty(mShareInfo.text)) {
			editContent.setText(mShareInfo.text);
		}
	
		backBt.setOnClickListener(this);
		sendBt.setOnClickListener(this);

		setTitle(mShareInfo);
		sharePlatformTitle.setVisibility(View.VISIBLE);
		sendBt.setText("发送");
	}

	@SuppressLint("HandlerLeak")
	private void iniHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SNS_SHARE_SUCCESS:
					waitting.setVisibility(View.GONE);
					finish();
					break;
				}
			}
		};
	}

	/**
	 * Expects the launching intent to carry extras. A false result makes onCreate finish the
	 * activity.
	 */
	private boolean getShareInfo() {
		intent = getIntent();
		mShareInfo = (ShareInfo) intent.getExtras().get("shareInfo");

		return mShareInfo != null;
	}

	private void setTitle(ShareInfo info) {

		String title = "";

		// The title stays empty for type 0 or any type other than 1 to 3.
		if (info.SNSType != 0 && sharePlatformTitle != null) {

			switch (info.SNSType) {
			case 1:
				title = "新浪微博分享";
				break;
			case 2:
				title = "腾讯微博分享";
				break;
			case 3:
				title = "QQ空间分享";
				break;
			default:
				break;
			}
		}
		sharePlatformTitle.setText(title);
	}

	private void iniShareManager() {

		mShareManager = SNSShareManager.getInstance();
		mShareManager.setShareStateListener(new ISNSShareManager.ShareStateListener() {

			@Override
			public void shareAction(int action, String info) {
				switch (action) {
				case SHARE_SUCCESS:
					L.v(TAG, "shareAction", "countID : "
							+ mShareInfo.countID + " comeFrom : "
							+ mShareInfo.comeFrom);
					// A comeFrom of 0 means the share is not reported.
					if (mShareInfo.comeFrom != 0) {
						Reporter.logShare(String.valueOf(mShareInfo.countID),
								1, mShareInfo.comeFrom);
					}
					Toast.makeText(ApplicationManage.getGlobalContext(), "分享成功", Toast.LENGTH_SHORT)
							.show();
					// Closing goes through the handler instead of calling finish() directly,
					// unlike the failure and cancel branches.
					mHandler.sendEmptyMessage(SNS_SHARE_SUCCESS);
					L.v(TAG, "iniShareManager", " shareAction : SHARE_SUCCESS");
					break;
				case SHARE_FAILED:
					Toast.makeText(ApplicationManage.getGlobalContext(), info, Toast.LENGTH_SHORT)
							.show();
					waitting.setVisibility(View.GONE);
					L.v(TAG, "iniShareManager", " shareAction : SHARE_FAILED");
					finish();
					break;
				case SHARE_CANCEL:
					waitting.setVisibility(View.GONE);
					L.v(TAG, "iniShareManager", " shareAction : SHARE_CANCEL");
					finish();
					break;
				// SHARING only hides the overlay and keeps the screen open.
				case SHARING:
					waitting.setVisibility(View.GONE);
					L.v(TAG, "iniShareManager", " shareAction : SHARING");
					break;
				}
			}

			@Override
			public void onUserInfoComplete(SNSUserInfo user) {

			}

		});
	}

	private void showInput(final View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 显示输入键盘
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		// Also toggles the keyboard forced-visible, in addition to the showSoftInput request
		// above.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	private void hideInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Needs a view to have focus; the editor gets focus in onCreate.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Rebuilds shareInfo.text from the trimmed editor text each time it runs. For type 1 or 2 with
	 * titleUrl "u" and input " hi ", the text becomes "hi u". Blank input shows a toast and
	 * returns false without changing the text.
	 */
	private boolean checkShareContent(ShareInfo shareInfo) {
		boolean ischeck = true;

		String content = editContent.getText().toString().trim();

		if (!TextUtils.isEmpty(content)) {

			if ((shareInfo.SNSType == 2 || shareInfo.SNSType == 1)
					&& !TextUtils.isEmpty(shareInfo.titleUrl)) {
				shareInfo.text = content + " " + shareInfo.titleUrl;
			} else {
				shareInfo.text = content;
			}

		} else {
			FoneUtil.showToast(mContext, "分享内容不能为空");
			ischeck = false;
		}

		return ischeck;
	}

	private String getShareWord() {
		// Falls back to a built-in signature when the stored "share_word" declaration is blank.
		String shareWord = FoneUtil.getDeclaration(mContext, "share_word");
		
		if (TextUtils.isEmpty(shareWord.trim())) {
			shareWord = "分享自@sampleplayer";
		}
		return shareWord;
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (waitting != null && waitting.getVisibility() == View.VISIBLE) {
			waitting.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_left_bt:
			hideInput();
			finish();
			break;
		case R.id.common_title_right_bt:
			// Because of short-circuiting, the network check and its toast run only after the
			// content passes.
			if (checkShareContent(mShareInfo)
					&& FoneUtil.isNetOkWithToast(mContext)) {
				hideInput();
				waitting.setVisibility(View.VISIBLE);
				// Type 3 sends the text as checkShareContent built it. Other types get the video
				// URL, the suffix string and the share word appended. checkShareContent resets the
				// text on every press, so a retry does not repeat the tail.
				if (mShareInfo.SNSType != 3) {
					mShareInfo.text = mShareInfo.text + " "
							+  mShareInfo.videoUrl
							+ " ，"
							+ getResources().getString(R.string.select_share_word_suffix)+ " "
							+ getShareWord();

					L.v(TAG, "onClick", "text : " + mShareInfo.text);
				}

				mShareManager.shareMessage(this, mShareInfo);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is ignored. Results with no data are dropped below.
		if (requestCode == 0) {
			return;
		}

		if (data != null) {
			switch (requestCode) {
			// login request codes of the SNS platforms
			case 821:
			case 10100:
			case 32973:
				SNSLoginManager.onActivityResult(getApplicationContext(),
						requestCode, resultCode, data);
				break;
			}
		}
	}
}
