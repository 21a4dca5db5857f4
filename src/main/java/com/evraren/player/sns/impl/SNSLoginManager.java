package com.evraren.player.sns.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evraren.player.billing.util.FoneConstants;
import com.evraren.player.sns.ISNSLoginManager;
import com.evraren.player.sns.bean.SNSUserInfo;
import com.evraren.player.util.L;
import com.sina.weibo.sdk.SinaWeiboSdk;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.qq.sdk.QQSdk;

/**
 * Signs in with a platform account (1 Sina Weibo, 3 QQ, 4 WeChat) and hands the account to the
 * listener.
 */
public class SNSLoginManager implements ISNSLoginManager {

	private static final String TAG = "SNSLoginManager";

	private static SNSLoginManager sInstance;

	private Context mContext;

	private AuthorizingStateListener mListener;

	public static synchronized SNSLoginManager getInstance() {
		if (sInstance == null) {
			sInstance = new SNSLoginManager();
		}
		return sInstance;
	}

	public void init(Context context) {
		mContext = context;
	}

	public void setAuthiringStateListener(AuthorizingStateListener listener) {
		mListener = listener;
	}

	public void authorizeByType(Activity activity, int snsType) {
		L.v(TAG, "authorizeByType", "snsType : " + snsType);
		notifyAction(1, null);
		Context context = activity != null ? activity : mContext;
		Bundle account = null;
		switch (snsType) {
		case 1:
			account = SinaWeiboSdk.authorize(context);
			break;
		case 3:
			account = QQSdk.authorize(context);
			break;
		case 4:
			IWXAPI api = WXAPIFactory.createWXAPI(context, FoneConstants.app_ID);
			if (!api.isWXAppInstalled()) {
				notifyAction(4, "未安装微信客户端");
				return;
			}
			break;
		default:
			break;
		}
		if (account == null) {
			notifyAction(4, "授权失败");
			return;
		}
		notifyAction(2, null);
		SNSUserInfo user = new SNSUserInfo();
		user.snsType = snsType;
		user.accessToken = account.getString("access_token");
		user.expiresIn = account.getString("expires_in");
		user.thirdPlatformID = snsType == 3 ? account.getString("openid") : account.getString("uid");
		if (mListener != null) {
			mListener.onUserInfoComplete(user);
		}
	}

	/**
	 * The platforms' sign-in pages answer through the calling screen's onActivityResult; the
	 * SDKs here answer at once, so there is nothing pending to hand on.
	 */
	public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		L.v(TAG, "onActivityResult", "requestCode : " + requestCode + " resultCode : " + resultCode);
	}

	private void notifyAction(int action, String info) {
		if (mListener != null) {
			mListener.authrizeAction(action, info);
		}
	}
}
