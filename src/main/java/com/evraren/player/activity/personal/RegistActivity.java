/*
 * Drives a sign-up screen: it reads account, password, nickname and gender from the form, checks
 * them locally, then sends a registration request whose answer comes back through the inner
 * callback. On a server success, login info and the account name are saved on a worker thread,
 * which then posts a message to a main-thread handler that sets RESULT_OK, hides the waiting
 * overlay and closes the screen. On any failure a toast explains and the overlay is hidden.
 * tempName carries the submitted account name from the click to the callback and is cleared on
 * every outcome; leaving by the title button or back key reports RESULT_CANCELED.
 */
package com.evraren.player.activity.personal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.bean.RegistData;
import com.evraren.player.client.Callback;
import com.evraren.player.client.LoginspaceRst;
import com.evraren.player.client.Request;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.LoginUtil;
import com.evraren.player.view.LegalNoticeDialog;

public class RegistActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private static String TAG = "RegistActivity";
	/**
	 * The only message the handler reacts to; it is sent from the worker thread once a successful
	 * registration has been saved.
	 */
	private static final int LOGIN_SUCCESS = 1;
	private Button mLeftBt;
	private Button mRightBt;

	private RadioButton mMaleRb;
	private RadioButton mFemaleRb;
	private RadioButton mSecret;

	/**
	 * Account name of the request in flight. It is set just before sending so
	 * saveHistoricalUserList records the submitted name, and it is reset to null on each success
	 * or failure path.
	 */
	private String tempName = null;

	private EditText usernameEt;
	private EditText pswEt;
	private EditText nicknameEt;
	private RadioGroup genderRg;

	private Button mRegistBt;
	private TextView mTitleTv;
	private TextView registServiceInfoTv;

	/**
	 * Agreement box that must be ticked before submitting; the legal notice dialog's listener also
	 * ticks it.
	 */
	public CheckBox registerCheckBox;

	private RegistCallBack mRegistCallBack;

	private LinearLayout mWaitting;

	/**
	 * 注册成功后的结果处理
	 */
	private Handler mHandler;
	/** 注册来源 */
	private String comefrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_regist_view);
		// Views are bound first so the fields exist before any listener or handler touches them.
		initView();
		iniData();
		iniHandler();
	}

	private void initView() {
		mLeftBt = (Button) findViewById(R.id.common_title_left_bt);
		mRightBt = (Button) findViewById(R.id.common_title_right_bt);
		mRegistBt = (Button) findViewById(R.id.regist_bt);
		mTitleTv = (TextView) findViewById(R.id.common_title_text_tv);

		registServiceInfoTv = (TextView) findViewById(R.id.regist_service_info_tv);

		mMaleRb = (RadioButton) findViewById(R.id.regist_male_rb);
		mFemaleRb = (RadioButton) findViewById(R.id.regist_female_rb);
		mSecret = (RadioButton) findViewById(R.id.regist_secret_rb);

		usernameEt = (EditText) findViewById(R.id.regist_username_et);
		pswEt = (EditText) findViewById(R.id.regist_user_pwd_et);
		nicknameEt = (EditText) findViewById(R.id.regist_user_nickname_et);
		genderRg = (RadioGroup) findViewById(R.id.regist_gender_rg);

		registerCheckBox = (CheckBox) findViewById(R.id.regist_service_info_cb);
		mLeftBt.setText("注册");
		mRightBt.setVisibility(View.GONE);
		mTitleTv.setVisibility(View.GONE);
		// Male is preselected, so the gender group normally has a checked id and the "2" default
		// in onClick applies only if nothing is checked.
		mMaleRb.setChecked(true);
		mWaitting = (LinearLayout) findViewById(R.id.regist_waitting_ll);
		registServiceInfoTv.setOnClickListener(this);
		mRegistBt.setOnClickListener(this);
		mLeftBt.setOnClickListener(this);
		// Giving the overlay a click listener makes it consume taps while visible; onClick has no
		// case for its id, so they do nothing.
		mWaitting.setOnClickListener(this);
	}

	private void iniData() {
		// May be null when the extra is absent; onClick substitutes "5" before sending.
		comefrom = getIntent().getStringExtra("loginfrom");
		mRegistCallBack = new RegistCallBack();
	}

	/**
	 * The handler is created on the main thread, so handleMessage runs there even though the
	 * message is sent from the worker thread in the callback, which is why view changes and finish
	 * happen here.
	 */
	@SuppressLint("HandlerLeak")
	private void iniHandler() {
		// 处理注册结果
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOGIN_SUCCESS:

					// RESULT_OK with no data tells the caller only that registration succeeded.
					setResult(RESULT_OK, null);
					mWaitting.setVisibility(View.GONE);
					FoneUtil.showToast(mContext, "注册成功");
					finish();
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_left_bt:
			setResult(RESULT_CANCELED, null);
			finish();
			break;
		case R.id.regist_service_info_tv:
			// The dialog gets the declaration text for this screen; its listener ticks the
			// agreement box.
			LegalNoticeDialog lnDialog = new LegalNoticeDialog(
					RegistActivity.this, FoneUtil.getDeclaration(mContext,
							"register_legal_notice"));
			lnDialog.setListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					registerCheckBox.setChecked(true);
				}
			});
			break;
		case R.id.regist_bt:
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(INPUT_METHOD_SERVICE);
			// getSystemService can return null, so the keyboard is hidden only when the manager
			// exists.
			if (imm != null) {
				imm.hideSoftInputFromWindow(mRegistBt
						.getWindowToken(), 0);
			}

			String username = usernameEt.getText().toString();
			String pwdUser = pswEt.getText().toString();
			// Only the nickname is trimmed before sending; username and password go as typed.
			String nickName = nicknameEt.getText().toString().trim();

			// "0"表示男,"1"表示女,"2"表示保密
			String gender = "2";
			// For example, with female checked gender becomes "1"; the secret case leaves the "2"
			// default.
			switch (genderRg.getCheckedRadioButtonId()) {
			case R.id.regist_male_rb:
				gender = "0";
				break;
			case R.id.regist_female_rb:
				gender = "1";
				break;
			case R.id.regist_secret_rb:
				break;
			}

			// Network, then field checks, then agreement: each failure shows its own toast and
			// returns before the overlay is shown or anything is sent.
			if (!FoneUtil.isNetOkWithToast(mContext)) {
				return;
			}

			if (!verifyRegister(username, pwdUser, nickName)) {
				return;
			}
			if (registerCheckBox == null || !registerCheckBox.isChecked()) {
				Toast.makeText(mContext, "请认真阅读服务条款", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			tempName = username;
			// getData returns Object, so the value is cast back to RegistData for the request.
			Object data = getData(username, pwdUser, nickName, gender);
			L.v(TAG, "data" + data.toString());

			if (TextUtils.isEmpty(comefrom)) {
				comefrom = "5";
			}

			// The overlay stays up until a callback path or the success handler hides it.
			mWaitting.setVisibility(View.VISIBLE);
			Request.getInstance().regspace(1, FoneUtil.String2Integer(comefrom), (RegistData) data,
					mRegistCallBack);
			break;
		}
	}

	/**
	 * 验证注册信息是否合法
	 */
	public boolean verifyRegister(String userName, String password,
			String nickName) {
		// Runs two passes, each stopping at the first bad field: emptiness in the order username,
		// password, nickname, then format checks through LoginUtil. For example, empty username
		// and password show only the username toast. The password emptiness test does not trim, so
		// a password of spaces passes it and is left to checkPassword.
		L.v(TAG, "verifyRegister", "userName : " + userName
				+ " nickName : " + nickName);
		boolean verifyRes = true;
		if (userName == null || userName.trim().equals("")) {
			Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_SHORT).show();
			verifyRes = false;
		} else if (password == null || password.equals("")) {
			Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
			verifyRes = false;
		} else if (nickName == null || nickName.trim().equals("")) {
			Toast.makeText(mContext, "请输入昵称", Toast.LENGTH_SHORT).show();
			verifyRes = false;
		}
		if (verifyRes) {
			if (!LoginUtil.checkEmailAndMobile(userName)) {
				Toast.makeText(mContext, "请输入正确邮箱或手机号", Toast.LENGTH_SHORT)
						.show();
				verifyRes = false;
			} else if (!LoginUtil.checkPassword(password)) {
				Toast.makeText(mContext, "密码由6-24位英文数字组成",
						Toast.LENGTH_SHORT).show();
				verifyRes = false;
			} else if (!LoginUtil.checkNickName(nickName)) {
				Toast.makeText(mContext, "昵称太短或太长", Toast.LENGTH_SHORT).show();
				verifyRes = false;
			}
		}
		return verifyRes;
	}

	/**
	 * 方法说明:组装注册数据<br/>
	 */
	public Object getData(String username, String pwdUser, String nickName,
			String gender) {
		// Only the nickname is Base64 encoded; account, password and gender are stored as given.
		RegistData data = new RegistData();
		data.userid = username;
		data.pwd = pwdUser;
		data.nickname = FoneUtil.Base64Encode(nickName);
		data.gender = gender;
		return data;
	}

	/**
	 * 注册回调
	 * 
	 * @ClassName: RegistCallBack
	 * 
	 */
	private class RegistCallBack implements Callback<LoginspaceRst> {

		@Override
		public void onSuccess(final LoginspaceRst t) {
			L.v(TAG, "RegistCallBack onSuccess", t.toString());
			// A non-zero result means the server refused. The error code string is parsed as an
			// int; a null or non-numeric code throws and lands in the catch, giving the generic
			// failure toast.
			if (t.result != 0) {
				tempName = null;
				if (t.error != null) {
					try {
						int errorCode = Integer.valueOf(t.error.errorcode);
						// For example, code "114" shows the already-registered toast, while an
						// unlisted code such as "500" falls to the default message.
						switch (errorCode) {
						case 112:
							FoneUtil.showToast(mContext, "昵称不符合要求，请更换");
							break;
						case 114:
							FoneUtil.showToast(mContext, "该帐号已注册");
							break;
						case 707:
							FoneUtil.showToast(mContext, "抱歉，昵称已存在，请重新填写");
							break;
						default:
							FoneUtil.showToast(mContext, "注册失败，请稍后重试");
							break;
						}
					} catch (Exception e) {
						FoneUtil.showToast(mContext, "注册失败，请稍后重试");
					}
				} else {
					FoneUtil.showToast(mContext, "注册失败，请稍后重试");
				}
				mWaitting.setVisibility(View.GONE);
				return;
			}
			// Saving runs off the main thread; the handler message then brings completion back to
			// the UI. tempName is read before being cleared here.
			new Thread() {
				public void run() {
					UserInfoManager.saveLoginUserInfo(t, 1);
					UserInfoManager.saveHistoricalUserList(tempName);
					tempName = null;
					mHandler.sendEmptyMessage(LOGIN_SUCCESS);
				};
			}.start();
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			// Network errors get a timeout message; all other errors get the generic one.
			mWaitting.setVisibility(View.GONE);
			tempName = null;
			L.v(TAG, "LoginCallBack onFailure", "isNetworkError : "
					+ error.isNetworkError() + " status : " + error.getStatus()
					+ " reason : " + error.getReason());
			if (error.isNetworkError()) {
				FoneUtil.showToast(mContext, "网络超时,请稍后重试");
			} else {
				FoneUtil.showToast(mContext, "注册失败，请稍后重试");
			}

		}
	}

	@Override
	public void onBackPressed() {
		// The cancel result is set before super finishes the activity so the caller receives it.
		setResult(RESULT_CANCELED, null);
		super.onBackPressed();
	}
}
