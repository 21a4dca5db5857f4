package com.evraren.player.tencent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.evraren.player.login_manager.SNSAuth;
import com.evraren.player.login_manager.SNSManager;
import com.tencent.qq.sdk.QQSdk;

public class TencentQQ extends SNSAuth {

	public TencentQQ(Context context, Handler handler) {
		super(handler, SNSManager.TENCENT_QQ, "tencent_qq_auth");
	}

	@Override
	protected Bundle signIn(Context context) {
		Bundle account = QQSdk.authorize(context);
		if (account != null) {
			account.putString("uid", account.getString("openid"));
		}
		return account;
	}
}
