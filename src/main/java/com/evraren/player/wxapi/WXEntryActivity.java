package com.evraren.player.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.evraren.player.billing.util.FoneConstants;
import com.evraren.player.client.Reporter;
import com.evraren.player.util.L;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat calls this screen back after a share; a share that went through is reported with the
 * content id and page set before it started.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXEntryActivity";

	public static int countID;

	public static int comeFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, FoneConstants.app_ID);
		api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		L.v(TAG, "onResp", "errCode : " + resp.errCode);
		if (resp.errCode == 0 && comeFrom != 0) {
			Reporter.logShare(String.valueOf(countID), 1, comeFrom);
		}
	}
}
