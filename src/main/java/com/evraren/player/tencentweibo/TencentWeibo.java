package com.evraren.player.tencentweibo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.evraren.player.login_manager.SNSAuth;
import com.evraren.player.login_manager.SNSManager;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;

public class TencentWeibo extends SNSAuth {

	public static String clientId = "";

	public static String clientSecret = "";

	public TencentWeibo(Handler handler) {
		super(handler, SNSManager.TENCENT_WEIBO, "tencent_weibo_auth");
	}

	@Override
	protected Bundle signIn(Context context) {
		OAuthV2 oAuth = new OAuthV2();
		oAuth.setClientId(clientId);
		oAuth.setClientSecret(clientSecret);
		if (!OAuthV2Client.authorize(context, oAuth)) {
			return null;
		}
		Bundle account = new Bundle();
		account.putString("access_token", oAuth.getAccessToken());
		account.putString("expires_in", oAuth.getExpiresIn());
		account.putString("uid", oAuth.getOpenid());
		return account;
	}
}
