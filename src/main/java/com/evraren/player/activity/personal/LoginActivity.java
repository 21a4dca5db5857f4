/*
 * Runs the login screen, which offers account-and-password login from the form, third-party login
 * through the shared SNS login manager, and a link to registration. Both kinds of login end in
 * login(), which turns the launching page and the login method into numeric codes and sends the
 * request to LoginCallBack. On success, a background thread saves the user info and the name held
 * in tempName, then posts LOGIN_SUCCESS to mHandler, which sets RESULT_OK and finishes. The left
 * title button and back both return RESULT_CANCELED.
 */
package com.evraren.player.activity.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.bean.LoginData;
import com.evraren.player.client.LoginspaceRst;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.Request;
import com.evraren.player.sns.ISNSLoginManager;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.sns.bean.SNSUserInfo;
import com.evraren.player.sns.impl.SNSLoginManager;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.LoginUtil;
import com.evraren.player.util.SerializationUtil;
import com.evraren.player.view.UserListPopwindow;

import java.util.ArrayList;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	/** 日志 */
	private static final String TAG = "LoginActivity";
	
	public static final int REQUETST_CODE_LOGIN = 50977;
	
	/**
	 * Request code for RegistActivity; onActivityResult uses it to tell a registration result from
	 * results that go to the SNS login manager.
	 */
	public static final int REQUETST_CODE_REGISTER = 50978;
	
	/** 返回按钮 */
	private Button mLeftBt;
	
	/**注册按钮*/
	private Button mRightBt;
	
	/** 登录按钮 */
	private Button mLoginBt;
	
	/** 标题 */
	private TextView mTitleTv;
	
	/** 腾讯QQ */
	private RelativeLayout mLoginTencentqq;
	
	/** 新浪微博 */
	private RelativeLayout mLoginSinaweibo;
	
	/** 腾讯微信 */
	private RelativeLayout mLoginTencentweixin;
	
	/**
	 * Waiting overlay shown while a login is in progress; onClick has no case for its id, so taps
	 * on it do nothing.
	 */
	private LinearLayout mWaitting;
	
	private SNSLoginManager mSNSLoginManager;
	
	private Handler mHandler;
	
	/**
	 * Message code posted by the save thread in LoginCallBack.onSuccess and handled by mHandler.
	 */
	private static final int LOGIN_SUCCESS = 1;
	
	private LoginCallBack mLoginCallBack;
	
	/**
	 * Value of the "loginfrom" extra; login() converts it to an integer to choose the loginFrom
	 * code.
	 */
	private String mFromPage;
	
	private IntentFilter intentFilter;
	
	private BroadcastReceiver loginSuccessBr;
	
	public CheckBox loginUserlistCb;
	public EditText usernameEt;
	public EditText pswEt;
	/**
	 * Past user names read in iniData; the dropdown is set up only when this list is non-null and
	 * non-empty.
	 */
	private ArrayList<String> userList;
	private UserListPopwindow mUserListPopwindow;
	/**
	 * Horizontal shift of the dropdown, computed in the first layout pass.
	 */
	private int offsetX = 0;
	private int usernamePopWidth = 0;
	
	private RelativeLayout userNameRl;
	
	/**
	 * User name from the latest form login, kept until the save thread adds it to the history
	 * list; it is cleared on failure and after saving, and third-party login never sets it.
	 */
	private String tempName = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_login_view);
		// initView must run before iniData, because iniUsernamePop uses loginUserlistCb and
		// userNameRl.
		initView();
		iniData();
		iniHandler();
	}
	
	/**
	 * 功能描述：初始化View
	 */
	private void initView() {
		mLeftBt = (Button) findViewById(R.id.common_title_left_bt);
		mRightBt = (Button) findViewById(R.id.common_title_right_bt);
		mLoginBt = (Button) findViewById(R.id.login_logining_bt);
		mTitleTv = (TextView) findViewById(R.id.common_title_text_tv);
		mLeftBt.setText("登录");
		mRightBt.setText("注册帐号");
		mTitleTv.setVisibility(View.GONE);
		mLoginTencentqq = (RelativeLayout) findViewById(R.id.login_tencent_qq_rl);
		mLoginSinaweibo = (RelativeLayout) findViewById(R.id.login_sina_weibo_rl);
		mLoginTencentweixin = (RelativeLayout) findViewById(R.id.login_tencent_weixin_rl);
		mWaitting = (LinearLayout) findViewById(R.id.login_waitting_ll);
		loginUserlistCb = (CheckBox) findViewById(R.id.login_userlist_cb);
		userNameRl = (RelativeLayout) findViewById(R.id.login_user_name_rl);
		usernameEt = (EditText) findViewById(R.id.login_user_name_et);
		pswEt = (EditText) findViewById(R.id.login_user_pwd_et);
		mLoginTencentqq.setOnClickListener(this);
		mLoginSinaweibo.setOnClickListener(this);
		mLoginTencentweixin.setOnClickListener(this);
		mLoginBt.setOnClickListener(this);
		mRightBt.setOnClickListener(this);
		mLeftBt.setOnClickListener(this);
		mWaitting.setOnClickListener(this);
		
		usernameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Swaps the name row's background to match the focus state of the name field.
				if(hasFocus){
					userNameRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.com_import_click));
				}else{
					userNameRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.com_import));
				}
			}
		});
		
	}
	
	/** 
	 * 功能描述:初始化数据
	 */
	private void iniData() {
		iniManager();
		mLoginCallBack = new LoginCallBack();
		mFromPage = getIntent().getStringExtra("loginfrom");
		
		userList = SerializationUtil.readUserListSerialization(mContext, "historical_UserList.txt");
		// A null or empty history list leaves the dropdown checkbox as the layout defines it.
		if(userList != null && userList.size() > 0){
			iniUsernamePop();
		}
	}
	
	private void iniUsernamePop(){
		loginUserlistCb.setVisibility(View.VISIBLE);
		
		// Widths are still zero before layout, so the popup is built in the first global layout
		// callback.
		final ViewTreeObserver viewTreeObserver = getWindow().getDecorView().getViewTreeObserver();
		
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself, so the popup and its checkbox listener are created
				// only once.
				getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this); 
				
				// Integer maths: a 64 px drawable gives offsetX 56 (64*7/8), and a 400 px row then
				// gives a popup width of 344.
				offsetX = getResources().getDrawable(R.drawable.loading_user).getMinimumWidth()*7/8;
				usernamePopWidth = userNameRl.getWidth()-offsetX;
				
				mUserListPopwindow = new UserListPopwindow(LoginActivity.this, usernamePopWidth, userList);
				// The listener is installed before setChecked(true), so that call opens the popup
				// at once.
				loginUserlistCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						// Each branch first checks the popup state, so a state that already
						// matches does nothing.
						if(isChecked && !mUserListPopwindow.isShowing()){
							mUserListPopwindow.show(userNameRl,offsetX);
						}else if(!isChecked && mUserListPopwindow.isShowing()){
							mUserListPopwindow.dismiss();
						}
					}
				});
				loginUserlistCb.setChecked(true);
			}
		});
	}
	
	
	/** 功能描述:初始化Handler
	 */
	@SuppressLint("HandlerLeak")
	private void iniHandler(){
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOGIN_SUCCESS:
					// mHandler is created on the main thread in onCreate, so this runs there even
					// though the message comes from a worker thread.
					setResult(Activity.RESULT_OK, null);
					finish();
					mWaitting.setVisibility(View.GONE);
					FoneUtil.showToast(mContext, "登录成功");
					break;

				default:
					break;
				}
			}
			
		};
	}
	
	/** 功能描述:初始化管理器
	 */
	private void iniManager(){
		// Shared singleton; onDestroy removes the listener set here.
		mSNSLoginManager = SNSLoginManager.getInstance();
		mSNSLoginManager.setAuthiringStateListener(new MyAuthorizingStateListener());
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_left_bt:
			// The left title button acts the same as the back key.
			setResult(Activity.RESULT_CANCELED, null);
			finish();
			break;
		case R.id.common_title_right_bt://进入注册界面
			Intent intent = new Intent(this,RegistActivity.class);
			intent.putExtra("loginfrom", getIntent().getStringExtra("loginfrom"));
			// If registration returns RESULT_OK, onActivityResult closes this screen as well.
			startActivityForResult(intent,REQUETST_CODE_REGISTER);
			break;
		case R.id.login_tencent_qq_rl: //QQ登录
			// Each third-party option checks the network first, and that check shows a toast when
			// it fails; the number passed picks the provider named in the comment above it.
			if(FoneUtil.isNetOkWithToast(mContext))
				mSNSLoginManager.authorizeByType(this, 3);
			break;
		case R.id.login_sina_weibo_rl: //新浪微博登录
			if(FoneUtil.isNetOkWithToast(mContext))
				mSNSLoginManager.authorizeByType(this, 1);
			break;
		case R.id.login_tencent_weixin_rl: //微信登录
			if(FoneUtil.isNetOkWithToast(mContext))
				mSNSLoginManager.authorizeByType(this, 4);
			break;
		case R.id.login_logining_bt: //登录
			/* 隐藏软键盘 */
			InputMethodManager imm = (InputMethodManager) mContext
			.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(mLoginBt.getWindowToken(), 0);
			}
			String userName = usernameEt.getText().toString();
			String psw = pswEt.getText().toString();
			// The network check runs first, so when it fails the input is not checked and none of
			// its toasts appear; tempName is set only when a request is really sent.
			if(FoneUtil.isNetOkWithToast(mContext) && verifyRegister(userName,psw)){
				tempName = userName;
				mWaitting.setVisibility(View.VISIBLE);
				LoginData data = LoginUtil.getLoginData(userName, psw);
				// Type 1 marks an account-and-password login, as login()'s doc states.
				login(data,1);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 功能描述：<br>验证注册填写格式是否符合要求
	 * @param userName 用户名
	 * @param password 密码
	 */
	public boolean verifyRegister(String userName,String password){
		L.v(TAG, "verifyRegister", "userName : "+userName);
		boolean verifyRes = true;
		// A user name of only spaces counts as empty, but the password is not trimmed, so a
		// password of spaces reaches checkPassword.
		if(userName == null ||userName.trim().equals("") ){
			Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_SHORT).show();
			verifyRes = false;
		}else if(password == null ||password.equals("")){
			Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
			verifyRes = false;
		}
		// The format checks run only when both fields are present, so at most one toast is shown.
		if(verifyRes){
			if(!LoginUtil.checkEmailAndMobile(userName)){
				Toast.makeText(mContext, "请输入正确邮箱或手机号", Toast.LENGTH_SHORT).show();
				verifyRes = false;				
			}else if(!LoginUtil.checkPassword(password)){
				Toast.makeText(mContext, "密码由6-24位英文数字组成", Toast.LENGTH_SHORT).show();
				verifyRes = false;				
			}
		}
		
		return verifyRes;
	}
	
	/** 功能描述:登录请求
	 * @param data 登录数据
	 * @param type 1-帐号密码登录，0-第三方登录
	 */
	private void login(LoginData data,int type){
		int loginFrom = 0;
		// Maps the page code to a source code: "2" gives 65, both "4" and "6" give 63, and any
		// integer outside 1 to 6 gives 0.
		switch (FoneUtil.String2Integer(mFromPage)) {
		case 1: loginFrom = 60;
			break;
		case 2: loginFrom = 65;
			break;
		case 3: loginFrom = 61;
			break;
		case 4: loginFrom = 63;
			break;
		case 5: loginFrom = 62;
			break;
		case 6: loginFrom = 63;
			break;
		default: loginFrom = 0;
			break;
		}
		// 1-本地，2-qq，3-新浪微博，4-腾讯微博，5-微信
		int loadway = 0;
		// Form login, or a third-party login with an empty fp, uses loadway 1; an fp that matches
		// none of the four names leaves loadway at 0.
		if(type == 1 || TextUtils.isEmpty(data.fp)){
			loadway = 1;
		}else{
			if("qq".equals(data.fp)){
				loadway = 2;
			}else if("sina".equals(data.fp)){
				loadway = 3;
			}else if("tencent".equals(data.fp)){
				loadway = 4;
			}else if("wechat".equals(data.fp)){
				loadway = 5;
			}
		}
		L.v(TAG, "login", " loadway : "+loadway+" loginFrom : "+loginFrom);
		// The outcome reaches mLoginCallBack, which hides the overlay on failure or saves the user
		// on success.
		Request.getInstance().loginspace(type, loadway, loginFrom, data, mLoginCallBack);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.v(TAG, "onActivityResult", "resultCode : "+resultCode);
		// A successful registration passes RESULT_OK on to this screen's caller; other
		// registration results leave the screen open.
		if(requestCode == REQUETST_CODE_REGISTER){
			if(resultCode == RESULT_OK){
				setResult(Activity.RESULT_OK, null);
				finish();
			}
		}else{
			// Results with request code 0 or without a data intent are dropped before they reach
			// the SNS manager.
			if(requestCode == 0 || data ==  null) return ;
			mSNSLoginManager.onActivityResult(this, requestCode, resultCode,data );	
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED, null);
		finish();
	}

	/**
	 * 授权状态监听
	 */
	private class MyAuthorizingStateListener implements
			ISNSLoginManager.AuthorizingStateListener {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.evraren.player.sns.ISNSLoginManager.AuthorizingStateListener#authrizeAction
		 * (int, java.lang.String)
		 */
		@Override
		public void authrizeAction(int action, String info) {

			switch (action) {
			case 1:
				L.v(TAG, "authrizeAction", "AUTHORIZING");
				break;
			case 2:
				// On success the overlay is shown and stays up; the login request itself starts
				// from onUserInfoComplete.
				L.v(TAG, "authrizeAction", "AUTHORIZE_SUCCESS");
				// 授权成功,获取用户信息
				mWaitting.setVisibility(View.VISIBLE);
				
				break;
			case 3:
				L.v(TAG, "authrizeAction", "AUTHORIZE_CANCEL");
				// Cancel only hides the overlay, while an error also shows the info text from the
				// manager.
				mWaitting.setVisibility(View.GONE);
				break;
			case 4:
				L.v(TAG, "authrizeAction", "AUTHORIZE_ERROR");
				mWaitting.setVisibility(View.GONE);
				Toast.makeText(LoginActivity.this, info, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
		
		/* (non-Javadoc)
		 * @see com.evraren.player.sns.ISNSLoginManager.AuthorizingStateListener#onUserInfoComplete(com.evraren.player.sns.bean.SNSUserInfo)
		 */
		@Override
		public void onUserInfoComplete(SNSUserInfo user) {
			L.v(TAG, "onUserInfoComplete", "userInfo : "+user);
			mWaitting.setVisibility(View.VISIBLE);
			LoginData data = LoginUtil.getLoginData(user);
			// Type 0 marks a third-party login, so login() chooses loadway from data.fp.
			login(data,0);
		}

	}

	/**
	 * Handles the server reply to login(): it reports failures to the user and saves the user on
	 * success.
	 */
	private class LoginCallBack implements com.evraren.player.client.Callback<LoginspaceRst> {

		/* (non-Javadoc)
		 * @see com.evraren.player.client.Callback#onSuccess(java.lang.Object)
		 */
		@Override
		public void onSuccess(final LoginspaceRst t) {
			L.v(TAG, "LoginCallBack onSuccess", t.toString());
			// A non-zero result is a failed login. With an error, codes 110, 111 and 117 show the
			// mismatch toast; any other or unparsable code, or no error, shows the generic toast.
			if(t.result!=0){
				// Cleared so that a rejected name never reaches the history list.
				tempName = null;
				if(t.error != null){
					try {
						switch(Integer.valueOf(t.error.errorcode)){
						case 110:
						case 111:
						case 117:
							FoneUtil.showToast(mContext, "帐号密码不匹配");
							break;
						default:
							FoneUtil.showToast(mContext, "登录失败");
							break;
						}
					} catch (Exception e) {
						FoneUtil.showToast(mContext, "登录失败");
					}
				} else {
					FoneUtil.showToast(mContext, "登录失败");
				}
				// Both failure paths report with the same arguments, and onFailure uses them too.
				Reporter.logError("", 5);
				mWaitting.setVisibility(View.GONE);
				return;
			}
			// Saving runs off the main thread; the UI update and finish go back through mHandler.
			new Thread(){
				@Override
				public void run() {
					UserInfoManager.saveLoginUserInfo(t,1);
					UserInfoManager.saveHistoricalUserList(tempName);
					tempName = null;
					mHandler.sendEmptyMessage(LOGIN_SUCCESS);
				}
			}.start();	
		}

		/* (non-Javadoc)
		 * @see com.evraren.player.client.Callback#onFailure(com.evraren.player.client.Error)
		 */
		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			mWaitting.setVisibility(View.GONE);
			tempName = null;
			L.v(TAG, "LoginCallBack onFailure", "isNetworkError : "+error.isNetworkError()+" status : "+error.getStatus()+" reason : "+error.getReason());
			Reporter.logError("", 5);
			// Network errors get a timeout toast, and every other failure gets the generic one.
			if(error.isNetworkError()){
				FoneUtil.showToast(mContext, "网络超时,请稍后重试");
			}else{
				FoneUtil.showToast(mContext, "登录失败");
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the overlay if a login was still pending.
		if(mWaitting.getVisibility() == View.VISIBLE){
			mWaitting.setVisibility(View.GONE);
		}
		if(loginSuccessBr != null){
			unregisterReceiver(loginSuccessBr);
			loginSuccessBr = null;
		}
		if(mSNSLoginManager != null){
			// Detaches from the shared manager so later authorization callbacks no longer reach
			// this activity.
			mSNSLoginManager.setAuthiringStateListener(null);
		}
	}
	
	
}
