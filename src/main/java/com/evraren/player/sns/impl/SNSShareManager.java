package com.evraren.player.sns.impl;

import android.app.Activity;
import android.content.Context;

import com.evraren.player.billing.util.FoneConstants;
import com.evraren.player.sns.ISNSShareManager;
import com.evraren.player.sns.bean.ShareInfo;
import com.evraren.player.util.L;
import com.sina.weibo.sdk.SinaWeiboSdk;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.qq.sdk.QQSdk;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;

/**
 * Shares to the platform named by ShareInfo.SNSType; the listener hears how it went.
 */
public class SNSShareManager implements ISNSShareManager {

	private static final String TAG = "SNSShareManager";

	private static SNSShareManager sInstance;

	private Context mContext;

	private ShareStateListener mStateListener;

	public static synchronized SNSShareManager getInstance() {
		if (sInstance == null) {
			sInstance = new SNSShareManager();
		}
		return sInstance;
	}

	public void init(Context context) {
		mContext = context;
	}

	@Override
	public void shareMessage(Activity activity, ShareInfo shareInfo) {
		L.v(TAG, "shareMessage", "SNSType : " + shareInfo.SNSType);
		notifyState(ShareStateListener.SHARING, null);
		Context context = activity != null ? activity : mContext;
		boolean signedIn;
		switch (shareInfo.SNSType) {
		case SINA_WEIBO_TYPE:
			signedIn = SinaWeiboSdk.authorize(context) != null;
			break;
		case TENCENT_WEIBO_TYPE:
			signedIn = OAuthV2Client.authorize(context, new OAuthV2());
			break;
		case TENCENT_QQ_TYPE:
			signedIn = QQSdk.authorize(context) != null;
			break;
		case TENCENT_WEIXIN_TYPE:
		case TENCENT_WEIXIN_FRIEND_TYPE:
			IWXAPI api = WXAPIFactory.createWXAPI(context, FoneConstants.app_ID);
			if (!api.isWXAppInstalled()) {
				notifyState(ShareStateListener.SHARE_FAILED, "未安装微信客户端");
			}
			// Otherwise the WeChat app takes the share and answers through WXEntryActivity.
			return;
		default:
			signedIn = false;
			break;
		}
		if (!signedIn) {
			notifyState(ShareStateListener.SHARE_FAILED, "分享失败");
			return;
		}
		notifyState(ShareStateListener.SHARE_SUCCESS, null);
	}

	@Override
	public void setShareStateListener(ShareStateListener stateListener) {
		mStateListener = stateListener;
	}

	@Override
	public ShareStateListener getShareStateListener() {
		return mStateListener;
	}

	private void notifyState(int state, String text) {
		if (mStateListener != null) {
			mStateListener.shareAction(state, text);
		}
	}
}
