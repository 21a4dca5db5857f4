/*
 * Handles social-login authorization for Sina Weibo, Tencent Weibo and QQ and reports the outcome
 * to one SNSListener. The shared instance registers, once, a receiver for SNS_ACTION broadcasts
 * and a handler on the main looper. processAuthSNS picks a platform implementation, stores it in
 * isns and starts authorization. Depending on the isGetUserInfo flag that call sets, the receiver
 * either reports success or failure at once or asks the stored platform for user info, and the
 * handler turns MSG_SNS_GET_USER_INFO messages that carry a User into the same callbacks. The
 * other methods check, save or delete stored authorization per platform, and each of them replaces
 * isns.
 */
package com.evraren.player.login_manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evraren.player.util.L;
import com.evraren.player.FoneApplication;
import com.evraren.player.FoneTv;
import com.evraren.player.message.Event;
import com.evraren.player.sina.SinaWeibo;
import com.evraren.player.tencent.TencentQQ;
import com.evraren.player.tencentweibo.TencentWeibo;
import com.tencent.weibo.oauthv2.OAuthV2;

public class SNSManager
{
	private static final String TAG = "SNSManager";
	public static final String SNS_TYPE = "sns_type";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String EXPIRES_IN = "expires_in";
	public static final String SNS_ID = "sns_id";

	public static final int TENCENT_WEIBO = 3;
	public static final int SINA_WEIBO = 2;
	public static final int TENCENT_QQ = 4;
	public static final int WEIXIN = 5;

	/**
	 * Instance returned by getInstance, created on its first call.
	 */
	private static SNSManager sns;

	private Context mContext;
	/**
	 * Platform implementation chosen by the latest call that sets it; the receiver uses it to
	 * fetch user info, so it must match the platform being authorized.
	 */
	public ISNS isns;
	private SNSAuthReceiver receiver;
	private IntentFilter intentFilter;

	/**
	 * Set by processAuthSNS; when true, complete credentials trigger a user-info request instead
	 * of an immediate success report.
	 */
	private boolean isGetUserInfo = false;

	public SNSListener getmSNSListener() {
		return mSNSListener;
	}

	public void setmSNSListener(SNSListener mSNSListener) {
		this.mSNSListener = mSNSListener;
	}

	private SNSListener mSNSListener;

	/**
	 * 授权结果类型
	 */
	public static final String SNS_AUTH_TYPE = "sns_auth_type";
	
	/**
	 * 授权成功
	 */
	public static final int SNS_AUTH_SUCCESS = 1;
	/**
	 * 授权失败
	 */
	public static final int SNS_AUTH_FAILED = 2;
	/**
	 * 授权取消
	 */
	public static final int SNS_AUTH_CANCEL = 3;

	/**
	 * 授权返回的action
	 */
	public static final String SNS_ACTION = "sns_action";
	public static final int MSG_SNS_GET_USER_INFO = 1;

	private Handler mHandler;

	/**
	 * Creates the instance on the first call; the context argument is only logged, because the
	 * constructor stores the global application context instead.
	 */
	public static SNSManager getInstance(Context context)
	{
		if (sns == null)
		{
			sns = new SNSManager(context);
		}
		return sns;
	}

	/**
	 * 注册授权广播
	 */
	private void registerSNSBroadcast()
	{
		L.v(TAG, "registerSNSBrocast", ">>>>");
		if(mContext == null)
		{
			L.v(TAG, "mContext :" +mContext) ;
			return ;
		}
			
		L.v(TAG, "registerSNSBrocast", "intentFilter = "+intentFilter) ; 
		// A null filter also serves as the registered-once flag, so the receiver is never
		// registered twice.
		if(intentFilter == null)
		{
			L.v(TAG, "registerSNSBrocast", "intentFilter != null") ;
			
			receiver = new SNSAuthReceiver();
			intentFilter = new IntentFilter();
			intentFilter.addAction(SNS_ACTION);
			// From API 33 the receiver is registered as not exported, so only broadcasts from this
			// app reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			{
				mContext.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else
			{
				mContext.registerReceiver(receiver, intentFilter);
			}
		}
	}

	/**
	 * 初始化主线程的handler
	 */
	private void initHandler()
	{
		if(mContext != null)
		{
			// Bound to the main looper, so listener calls made from messages run on the UI thread
			// whatever thread posts them; with no context, no handler is created.
			mHandler = new Handler(mContext.getMainLooper())
			{
					@Override
					public void handleMessage(Message msg)
					{
						super.handleMessage(msg);
						switch (msg.what)
						{
						case MSG_SNS_GET_USER_INFO:
							User user = (User) msg.obj;
							//登录成功
							if(mSNSListener != null)
							{
								// Success needs a non-empty access token, expiry and sns id; if
								// any one is missing, failure is reported for the user's sns_type.
								if (!(user.access_token == null || user.access_token.equals("")) && !(user.expires_in == null || user.expires_in.equals("")) && !(user.sns_id == null || user.sns_id.equals("")))
								{
									mSNSListener.onAuthorizeSuccess(user) ;
								}else
								{
									mSNSListener.onAuthorizeFailed(user.sns_type) ;
								}
							}
							break;
						default:
							break;
						}
					}

			};
		}
		

	}

	
	public SNSManager(Context mContext)
	{
		super();
		L.v(TAG, "SNSManager", "mContext>>: "+mContext) ;
		// The argument is only logged; the global application context is stored, so the receiver
		// registration does not depend on the caller's context.
		this.mContext = FoneApplication.GetGlobalContext() ;
		initHandler();
		registerSNSBroadcast();
	}

	/**
	 * 接收登录授权的广播
	 * 
	 */
	public class SNSAuthReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A missing type gives -1, and a missing auth result counts as SNS_AUTH_FAILED.
			int sns_type = intent.getIntExtra(SNS_TYPE, -1);
			String access_token = intent.getStringExtra(ACCESS_TOKEN);
			String expires_in = intent.getStringExtra(EXPIRES_IN);
			String sns_id = intent.getStringExtra(SNS_ID);
			int sns_auth_type = intent.getIntExtra(SNS_AUTH_TYPE, SNS_AUTH_FAILED);

			L.v("SNSAuthReceiver", "onReceive>>", "sns_auth_type: " + sns_auth_type + "access_token : " + access_token
					+ " expires_in: " + expires_in + " sns_id: " + sns_id);

			User user = new User();
			user.access_token = access_token;
			user.expires_in = expires_in;
			user.sns_id = sns_id;
			user.sns_type = sns_type;
			L.v(TAG, "onReceive", "isGetUserInfo : "+isGetUserInfo+" ishare : "+isns) ; 
			// userExist is simply the negation of isGetUserInfo: true means the result is reported
			// directly.
			Boolean userExist = false;
			if (!isGetUserInfo)
			{
				userExist = true;
			}
			if (userExist)
			{
				
				 //分享用户是否授权成功
				if(mSNSListener != null)
				{
					// Complete credentials report success; incomplete ones report failure only
					// when the result is SNS_AUTH_FAILED, so a cancel with no token reaches only
					// the cancel check below.
					if(!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(sns_id))
					{
						mSNSListener.onAuthorizeSuccess(user) ;
					}else
					{
						 if(sns_auth_type == SNS_AUTH_FAILED)
						 {
							 mSNSListener.onAuthorizeFailed(sns_type) ;
						 }
								
					}
				}

			} else
			{
				// User-info mode: incomplete credentials fail as above, and complete ones go to
				// the stored platform, which needs isns from an earlier call; if isns is null,
				// nothing is reported.
				if (access_token == null || access_token.equals("") || expires_in == null || expires_in.equals("") || sns_id == null || sns_id.equals("")){
					if(sns_auth_type == SNS_AUTH_FAILED && mSNSListener != null)
					{
						mSNSListener.onAuthorizeFailed(sns_type) ;
					}
					
				}	
				else
				{
					if (isns != null)
					{
						isns.getUserSNSInfo(user);
						JNISNS.initAuthListener(context) ;
						// Shows a loading form while the user-info request runs.
						FoneTv.sendMessage(Event.REQ_FORM_LOADDING_SHOW, null);
					}
				}		
			}
			
			//授权取消时通知监听者
			if(mSNSListener != null && sns_auth_type == SNS_AUTH_CANCEL)
			{
				// Runs after either branch and independently of them; a broadcast with complete
				// credentials and SNS_AUTH_CANCEL in direct mode calls both onAuthorizeSuccess and
				// onAuthorizeCancel.
				mSNSListener.onAuthorizeCancel(sns_type) ;
			}
		}

	}

	/**
	 * 取消授权广播
	 */
	public void cancelSNSBroadcast()
	{

	}

	/**
	 * 取消所有授权
	 */
	public void deleteAllAuth()
	{
		// Deletes stored authorization on all three platforms in turn, leaving isns on the QQ
		// implementation.
		isns = new SinaWeibo(mHandler) ;
		isns.deleteAuth() ;
		isns = new TencentWeibo(mHandler) ;
		isns.deleteAuth() ;
		isns = new TencentQQ(FoneApplication.GetGlobalContext(), mHandler) ;
		isns.deleteAuth() ;
	}
	/**
	 * 是否已经授权
	 */
	public boolean isSNSAuth(int sns_type)
	{
		// Unknown types, including WEIXIN, return false and leave isns unchanged.
		boolean res = false;
		switch (sns_type)
		{
		case SINA_WEIBO:
			isns = new SinaWeibo(mHandler);
			res = isns.isAuthExist();
			L.v(TAG, "sina授权", "");
			break;
		case TENCENT_WEIBO:
			isns = new TencentWeibo(mHandler);
			res = isns.isAuthExist();
			L.v(TAG, "tencent授权", "");
			break;
		case TENCENT_QQ:
			isns = new TencentQQ(FoneApplication.GetGlobalContext(), mHandler);
			res = isns.isAuthExist();
			L.v(TAG, "QQ授权", "");
			break;
		}

		return res;
	}

	public void saveAuthByType(User user)
	{
		switch (user.sns_type)
		{
		case SINA_WEIBO:
			isns = new SinaWeibo(mHandler);
			isns.saveAuth(user);
			break;
		case TENCENT_WEIBO:
			isns = new TencentWeibo(mHandler);
			// Tencent Weibo stores an OAuthV2 built from the user's token and expiry, the app's
			// client id and secret, and thirdPlatformID as the openid; the other two platforms
			// save the User directly, and unknown types save nothing.
			OAuthV2 oAuthV2 = new OAuthV2();
			oAuthV2.setAccessToken(user.access_token);
			oAuthV2.setExpiresIn(user.expires_in);
			oAuthV2.setClientId(TencentWeibo.clientId);
			oAuthV2.setClientSecret(TencentWeibo.clientSecret);
			oAuthV2.setOpenid(user.thirdPlatformID);
			isns.saveAuth(oAuthV2);
			break;
		case TENCENT_QQ:
			isns = new TencentQQ(FoneApplication.GetGlobalContext(), mHandler);
			isns.saveAuth(user);
			break;
		}

	}

	/**
	 * 取消某一个平台的授权
	 * 
	 * @param sns_type
	 */
	public void cancelAuthSNS(int sns_type)
	{
		L.i(TAG, "cancelAuthSNS--->" + sns_type);
		// Only the three handled platforms are cleared; any other type does nothing.
		switch (sns_type)
		{
		case SINA_WEIBO:
			isns = new SinaWeibo(mHandler);
			isns.deleteAuth();
			break;
		case TENCENT_WEIBO:
			isns = new TencentWeibo(mHandler);
			isns.deleteAuth();
			break;
		case TENCENT_QQ:
			isns = new TencentQQ(FoneApplication.GetGlobalContext(), mHandler);
			isns.deleteAuth();
			break;
		}
	}

	/**
	 * 发起某个平台的授权
	 * 
	 * @param sns_type
	 * @param isGetUserInfo
	 */
	public void processAuthSNS(int sns_type, boolean isGetUserInfo)
	{
		// Stored before authorization starts, so the receiver that gets the result later knows
		// which reporting mode to use.
		this.isGetUserInfo = isGetUserInfo;
		L.v(TAG, "processAuthSNS", "isGetUserInfo = "+isGetUserInfo) ; 
		switch (sns_type)
		{
		case SINA_WEIBO:
			isns = new SinaWeibo(mHandler);
			// Authorization starts with the global context and null extra arguments; other types,
			// including WEIXIN, start nothing.
			isns.authorize(FoneApplication.GetGlobalContext(), null, null);
			break;
		case TENCENT_WEIBO:
			isns = new TencentWeibo(mHandler);
			isns.authorize(FoneApplication.GetGlobalContext(), null, null);
			break;
		case TENCENT_QQ:
			isns = new TencentQQ(FoneApplication.GetGlobalContext(), mHandler);
			isns.authorize(FoneApplication.GetGlobalContext(), null, null);
			break;
		}
	}
	
	/**
	 * Listener callbacks; failure and cancel carry only the platform type, and success carries the
	 * whole User.
	 */
	public interface SNSListener{
		public void onAuthorizeSuccess(User user) ;
		public void onAuthorizeFailed(int sns_type) ;
		public void onAuthorizeCancel(int sns_type) ;
	}

}
