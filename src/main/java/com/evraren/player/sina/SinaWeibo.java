package com.evraren.player.sina;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.evraren.player.login_manager.SNSAuth;
import com.evraren.player.login_manager.SNSManager;
import com.sina.weibo.sdk.SinaWeiboSdk;

public class SinaWeibo extends SNSAuth {

	public SinaWeibo(Handler handler) {
		super(handler, SNSManager.SINA_WEIBO, "sina_weibo_auth");
	}

	@Override
	protected Bundle signIn(Context context) {
		return SinaWeiboSdk.authorize(context);
	}
}
