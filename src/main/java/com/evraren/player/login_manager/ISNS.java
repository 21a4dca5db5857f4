package com.evraren.player.login_manager;

import android.content.Context;

import com.tencent.weibo.oauthv2.OAuthV2;

/**
 * A sign-in platform of the TV login: it authorizes, keeps the authorization, and fetches the
 * user's profile. Results go out as the SNSManager.SNS_ACTION broadcast and to the handler given
 * to the platform.
 */
public interface ISNS extends IShare {

	public void authorize(Context context, String appKey, String redirectUrl);

	public void saveAuth(User user);

	public void saveAuth(OAuthV2 oAuth);

	public void deleteAuth();

	public void getUserSNSInfo(User user);
}
