/*
 * Receives WeChat SDK callbacks for a payment and shows the result page. onCreate builds the views
 * and then passes the launching intent to the SDK, which delivers the outcome to onResp. onResp
 * reads the stored notify URL, wxtof value and type from the default SharedPreferences and clears
 * them. On success it updates VIP or purchase state, and in every case it reports the outcome to
 * the fee server on a background thread. The button and the back key both run backfromWxPay, which
 * refreshes fee status after a success and closes the paying activity.
 */
package com.evraren.player.wxapi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.pay.FoneThirdPayActivity;
import com.evraren.player.billing.IFonePayManager;
import com.evraren.player.billing.bean.BillingMessage;
import com.evraren.player.billing.impl.FonePayManager;
import com.evraren.player.billing.util.FoneConstants;
import com.evraren.player.billing.util.common.PayEngine;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.util.ActivityQueue;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;

	/**
	 * Set only when errCode is 0, and read by backfromWxPay to decide whether to refresh the
	 * user's fee status.
	 */
	private boolean wx_success;

	private TextView tv_pay_msg;

	private TextView tv_wx_pay_title;

	private TextView wx_button_tv;

	private IFonePayManager mFonePayManger;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_result);
		L.i(TAG, "oncreate>>");

		initView();
		initData();
		api = WXAPIFactory.createWXAPI(this, FoneConstants.app_ID);
		// handleIntent runs after initView and initData because the callbacks it dispatches write
		// to tv_pay_msg and use mFonePayManger.
		api.handleIntent(getIntent(), this);
	}

	private void initData() {
		mFonePayManger = FonePayManager.getInstance();
	}

	private void initView() {
		L.i(TAG, "WXPayEntryActivity",
				"init textview tv_pay_msg");
		tv_pay_msg = (TextView) findViewById(R.id.tv_wx_pay_msg);
		wx_button_tv = (TextView) findViewById(R.id.tv_wx_button);
		tv_wx_pay_title = (TextView) findViewById(R.id.tv_wx_pay_title);
		tv_wx_pay_title.setText("微信支付结果");
		wx_button_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backfromWxPay();
			}
		});
	}

	@Override
	public void onReq(BaseReq req) {
		L.i(TAG,
				"onPayStart, openId = " + req.openId);
		L.i(
				TAG, "onPayStart, transaction = " + req.transaction);
		L.i(TAG, "onPayStart, getType = " + req.getType());
		L.i(TAG,
				"onPayStart, checkArgs = " + req.checkArgs());

	}

	@Override
	public void onResp(BaseResp resp) {

		L.i(TAG,
				"onPayFinish, errCode = " + resp.errStr);
		L.i(TAG,
				"onPayFinish, errCode = " + resp.errCode);
		L.i(TAG,
				"onPayFinish, errStr = " + resp.errStr);
		L.i(TAG,
				"onPayFinish, openId = " + resp.openId);
		L.i(TAG,
				"onPayFinish, transaction = " + resp.transaction);
		L.i(TAG,
				"onPayFinish, getType = " + resp.getType());
		L.i(TAG,
				"onPayFinish, checkArgs = " + resp.checkArgs());

		// 5：微信支付结果
		if (resp.getType() != 5) {
			return;
		}

		if (resp != null) {
			// 读取本地缓存wxpay
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(ApplicationManage.getGlobalContext());
			String wxrurl = settings.getString("wxrurl", "");
			String wxtof = settings.getString("wxtof", "");
			int wxty = settings.getInt("wxtype", -1);
			// 清空本地缓存（同名SharedPreferences）
			SharedPreferences.Editor shared = settings.edit();
			shared.putString("wxrurl", "");
			shared.putString("wxtof", "");
			shared.putInt("wxtype", -1);
			// commit writes synchronously before the result is handled. A repeated callback then
			// finds wxrurl empty and wxtype at -1, so it sends no second report.
			shared.commit();
			L.i(TAG, resp.errCode + "");

			// Only errCode 0 counts as success. Every other code, such as a user cancel, takes the
			// failure branch and puts status 1 in the notify URL instead of 0.
			switch (resp.errCode) {
			case 0:// 支付成功
			{
				if (wxty == 1) {
					// 直接设置为VIP
					UserInfoManager.saveVipType("1");
				}
				wx_success = true;
				tv_pay_msg.setText("支付成功");
				// 发送用户支付结果通知
				if (wxrurl != null && !"".equals(wxrurl)) {
					wxrurl = PayEngine.getNotifyUrl(wxrurl, resp.errCode + "",
							0, wxtof, "");
				}

				// Types 1 and 4 both trigger hasBuyNewVideo and post BillingMessage 1002 through
				// EventBus. Type 1 has also just been saved as VIP type "1".
				if (wxty == 4
						|| wxty == 1) {
					mFonePayManger
					.hasBuyNewVideo();
					// 更新大片已购
					EventBus.getDefault().post(new BillingMessage(1002));
				}
			}
				break;
			default: // 支付失败
			{
				tv_pay_msg.setText("支付失败");
				// 发送支付结果
				if (wxrurl != null && !"".equals(wxrurl)) {
					wxrurl = PayEngine.getNotifyUrl(wxrurl, resp.errCode + "",
							1, wxtof, "");
				}

			}
				break;
			}
			L.i(TAG,
					"微信客户端上报地址：" + wxrurl);
			// A report goes out only when a URL was stored, and it is skipped when the built URL
			// contains "null?".
			if (wxrurl != null && !"".equals(wxrurl)) {
				if (!wxrurl.contains("null?")) {
					notifyFeeServer(wxrurl);
				}
			}

		}
	}

	/**
	 * The request runs on a new thread so the network call stays off the UI thread, and its result
	 * is not checked.
	 */
	protected void notifyFeeServer(final String notifyUrl) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				PayEngine.getNotifyInfo(notifyUrl, null, 1);
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		backfromWxPay();
	}

	private void backfromWxPay() {
		// finish only schedules the close, so the steps below still run.
		finish();
		L.i(TAG,
				wx_success + "");

		if (wx_success) {
			if (UserInfoManager.isLogin()
					&& FoneUtil.isNetOkWithToast(ApplicationManage.getGlobalContext())) {
				L.i(TAG,
						"用户登录 获取VIP状态");
				new Thread(new Runnable() {
					public void run() {
						mFonePayManger.getUserFeeNotif();
					}
				}).start();
			} else {
				L.i(TAG,
						"用户未登录 退出计费");
			}
			// The activity at index 0 of ActivityQueue is finished only when it is a
			// FoneThirdPayActivity, so the user does not land back on the payment screen.
			Activity currentAcitvity = ActivityQueue.popIndex(0);
			if (currentAcitvity != null
					&& currentAcitvity instanceof FoneThirdPayActivity) {
				currentAcitvity.finish();
			}
		}
	}
}
