package com.evraren.player.login_manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.evraren.player.FoneApplication;
import com.evraren.player.util.L;
import com.tencent.weibo.oauthv2.OAuthV2;

/**
 * What the three platforms share: the authorization kept in preferences, the result broadcast
 * and the profile handed to the handler.
 */
public abstract class SNSAuth implements ISNS {

	private static final String TAG = "SNSAuth";

	private final Handler mHandler;
	private final int mSnsType;
	private final String mPrefsName;

	protected SNSAuth(Handler handler, int snsType, String prefsName) {
		mHandler = handler;
		mSnsType = snsType;
		mPrefsName = prefsName;
	}

	/** The platform's account as its SDK returned it, or null when it has none. */
	protected abstract Bundle signIn(Context context);

	@Override
	public void authorize(Context context, String appKey, String redirectUrl) {
		Bundle account = signIn(context);
		Intent intent = new Intent(SNSManager.SNS_ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(SNSManager.SNS_TYPE, mSnsType);
		if (account == null) {
			L.v(TAG, "authorize", "no account, type " + mSnsType);
			intent.putExtra(SNSManager.SNS_AUTH_TYPE, SNSManager.SNS_AUTH_FAILED);
		} else {
			User user = new User();
			user.sns_type = mSnsType;
			user.access_token = account.getString("access_token");
			user.expires_in = account.getString("expires_in");
			user.sns_id = account.getString("uid");
			saveAuth(user);
			intent.putExtra(SNSManager.SNS_AUTH_TYPE, SNSManager.SNS_AUTH_SUCCESS);
			intent.putExtra(SNSManager.ACCESS_TOKEN, user.access_token);
			intent.putExtra(SNSManager.EXPIRES_IN, user.expires_in);
			intent.putExtra(SNSManager.SNS_ID, user.sns_id);
		}
		context.sendBroadcast(intent);
	}

	@Override
	public boolean isAuthExist() {
		return prefs().getString(SNSManager.ACCESS_TOKEN, null) != null;
	}

	@Override
	public void saveAuth(User user) {
		save(user.access_token, user.expires_in, user.sns_id);
	}

	@Override
	public void saveAuth(OAuthV2 oAuth) {
		save(oAuth.getAccessToken(), oAuth.getExpiresIn(), oAuth.getOpenid());
	}

	@Override
	public void deleteAuth() {
		prefs().edit().clear().commit();
	}

	/** The SDKs give no profile beyond the account, so the user goes on as it is. */
	@Override
	public void getUserSNSInfo(User user) {
		if (mHandler != null) {
			mHandler.obtainMessage(SNSManager.MSG_SNS_GET_USER_INFO, user).sendToTarget();
		}
	}

	private void save(String token, String expiresIn, String id) {
		prefs().edit().putString(SNSManager.ACCESS_TOKEN, token).putString(SNSManager.EXPIRES_IN, expiresIn)
				.putString(SNSManager.SNS_ID, id).commit();
	}

	private SharedPreferences prefs() {
		return FoneApplication.GetGlobalContext().getSharedPreferences(mPrefsName, Context.MODE_PRIVATE);
	}
}
