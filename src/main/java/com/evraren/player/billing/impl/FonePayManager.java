/*
 * Routes billing requests to a third-party payment screen. A single shared instance, built by
 * initFonePayManagerInstance or getInstance once a context is stored, keeps the caller's ids and
 * source codes in fields. startPay and buyPackage set those fields, and the private startActivity
 * packs them into the intent for FoneThirdPayActivity. Monthly pay first queries the "us" service,
 * and UsCallBack then either stops for a logged-in subscriber or opens the pay screen. buyPackage
 * either opens the pay screen or fetches the order url on a worker thread, posting BillingMessage
 * events. getUserState parses the fee center reply, and getUserFeeNotif follows it with a delayed
 * notification request.
 */
package com.evraren.player.billing.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.pay.BuySuccessVb;
import com.evraren.player.activity.pay.FoneThirdPayActivity;
import com.evraren.player.billing.IFonePayManager;
import com.evraren.player.billing.bean.BillingMessage;
import com.evraren.player.billing.bean.EbpByv;
import com.evraren.player.billing.bean.EbpVb;
import com.evraren.player.billing.util.HttpUtil;
import com.evraren.player.billing.util.common.ApiClient;
import com.evraren.player.billing.util.common.PayEngine;
import com.evraren.player.client.Callback;
import com.evraren.player.client.Request;
import com.evraren.player.client.RstSerializer;
import com.evraren.player.client.UsRst;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.util.ActivityQueue;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FonePayManager implements IFonePayManager {

	/**
	 * Shared instance; both entry points create it only while it is still null.
	 */
	private static FonePayManager mFonePayManager;

	private static final String TAG = "FonePayManager";

	private UsCallBack mUsCallBack;

	private static final int ON_MONTH_PAY_START = 0;
	private static final int ON_MONTH_PAY__SUCCESS = 1;
	private static final int ON_CHARGE_PAY_START = 2;
	private static final int ON_CHARGE_PAY_SUCCESS = 3;
	private static final int REQUEST_USER_INFO_SUCCESS = 4;
	/**
	 * Payment type codes matched against the type argument and sent on as the "type" extra: 1
	 * monthly, 2 charge, 3 VIP page, 4 package.
	 */
	private static int MONTH_PAY = 1;

	private static int CHARGE_PAY = 2;
	private static int VIP_PAGE = 3;
	private static int PACKAGE_PAY = 4;
	private Handler mHandler;
	private String mLoginFrom;
	private String mFeeFrom;
	private String mclid;
	private String mccid;
	private String mcid;
	private String mvid;
	/**
	 * Filled from the us reply and sent as the "userlist" extra; it is only replaced when a reply
	 * carries a non-empty list, so an older list can remain.
	 */
	private ArrayList<String> mUsers;
	String mLoadUrl = "";
	/**
	 * Static, and overwritten on every initFonePayManagerInstance call even when the instance
	 * already exists, so later toasts and launches use the newest context.
	 */
	private static Context mContext;

	private FonePayManager(Context context) {
		mContext = context;
		initData();
	}

	private void initData() {
		mUsCallBack = new UsCallBack();
	}

	public static void initFonePayManagerInstance(Context context) {
		mContext = context;
		if (mFonePayManager == null) {
			mFonePayManager = new FonePayManager(mContext);
		}
	}

	/**
	 * Throws until some context has been stored, so initFonePayManagerInstance must run first.
	 */
	public static FonePayManager getInstance() {
		if (mContext == null) {
			throw new IllegalStateException(
					" FonePayManager has not been initialized ");
		}
		if (mFonePayManager == null) {
			mFonePayManager = new FonePayManager(mContext);
		}
		return mFonePayManager;
	}

	@Override
	public void startThirdPay(int type, String from, String url) {
		// Charge pay ignores the url argument, while monthly pay forwards the caller's url; any
		// other type is only logged.
		if (type == CHARGE_PAY) {
			mLoadUrl = "充值url";
			startActivity(type, mLoadUrl);
		} else if (type == MONTH_PAY) {
			mFeeFrom = from;
			mLoadUrl = "包月url";
			startActivity(type, url);
		} else {
			L.i(TAG, "type error");
		}

	}

	@Override
	public void testStarPay(int type, String from) {

	}

	@Override
	public void startSPPay(int type, String from, String url) {

	}

	@Override
	public void startPay(int type, String loginfrom, String feefrom,
			String clid, String ccid, String cid, String vid) {

		// Fields are stored before the network check, so even a call that returns early replaces
		// the previous payment's values.
		mclid = clid;
		mccid = ccid;
		mcid = cid;
		mvid = vid;
		mFeeFrom = feefrom;
		mLoginFrom = loginfrom;
		if (!FoneUtil.isNetOkWithToast(ApplicationManage.getGlobalContext())) {// 网络不通-------不走支付流程
			return;
		}
		if (type == MONTH_PAY) {
			L.i(TAG, "goto_Moth_Pay", type);
			if (UserInfoManager.isLogin()) {// 已经登录
				L.i("用户状态", "登录" + UserInfoManager.getUserSqid());
			} else {// 没有登录
				L.i("用户状态", "未登录");
			}
			if (FoneUtil.isNetOkWithToast(mContext)) {
				Request.getInstance().us("0", mUsCallBack);
			}
		} else if (type == CHARGE_PAY) {
			// 直接走充值页面
			L.i(TAG, "fee_type_error", type);
			// Charge pay skips the us query and opens the pay screen with a null url.
			startActivity(type, null);
		}

	}

	@Override
	public void buyPackage(final Context context, String nn, String rt,
			String type, String pkid, final String vid, String price,
			String vcount, String vexpire, String loginfrom, String feefrom,
			String clid, final String pkname) {
		// Only package type "3" starts an order; any other type returns without a callback.
		if ("3".equals(type)) {
			mclid = clid;
			mFeeFrom = feefrom;
			mLoginFrom = loginfrom;
			ApiClient.getInstance().ebpByv(nn, rt, type, pkid, vid, price,
					vcount, vexpire, new Callback<EbpByv>() {

						@Override
						public void onSuccess(final EbpByv ebpByv) {
							// Result 0 means the order was accepted. Type 1 shows rqurl in the pay
							// screen, and other types call rqurl directly. onFailure does nothing.
							if (ebpByv != null && ebpByv.result == 0) {
								if (ebpByv.type == 1) {
									startActivity(PACKAGE_PAY, ebpByv.rqurl);
								} else {
									// The HTTP fetch and parsing run on a new thread; any
									// exception, including a null reply, is only printed.
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {

												L.v(TAG, "buyPackage"
														+ " ebpbyv = "
														+ ebpByv.rqurl);
												byte[] data = HttpUtil
														.httpGet(ebpByv.rqurl);
												String result = new String(data,
														"utf-8");
												L.v(TAG, "result = "
														+ result);
												RstSerializer serializer = new RstSerializer();
												EbpVb ebpVb = serializer
														.fromString(
																EbpVb.class,
																result);
												// State 1 posts BillingMessage 1002 with the vid and
												// refreshes fee status on this worker thread, then
												// opens BuySuccessVb. Any other state posts 1001.
												if (ebpVb.state == 1) {// 购买影片成功
													BillingMessage msg = new BillingMessage(
															1002);
													if (!TextUtils
															.isEmpty(vid)) {
														msg.obj = vid;
													}
													EventBus.getDefault().post(
															msg);
													getUserFeeNotif();
													Intent i = new Intent(
															context,
															BuySuccessVb.class);

													i.putExtra("pkname",
															pkname);
													i.putExtra("ebpVb", ebpVb);
													if (!TextUtils
															.isEmpty(vid)) {
														i.putExtra("vid", vid);
													}
													context.startActivity(i);
												} else {// 支付失败
													L.v(
															TAG,
															"支付失败，请稍后再试！");
													EventBus.getDefault()
															.post(new BillingMessage(
																	1001));
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).start();
								}
							}
						}

						@Override
						public void onFailure(com.evraren.player.client.Error error) {
						}
					});
		}
	}

	/**
	 * Handles the reply to the us request that startPay sends for monthly pay.
	 */
	private class UsCallBack implements Callback<UsRst> {

		@Override
		public void onSuccess(UsRst t) {
			if (t.error != null) {
				Toast.makeText(mContext, R.string.retry_info_error,
						Toast.LENGTH_LONG).show();
				L.i(TAG, "us接口失败");
				L.i(TAG, "errorcode : " + t.error.errorcode + "errormsg"
						+ t.error.errormsg);
			} else {
				L.i(TAG, "xml_content_success" + t.state);
				// A logged-in user with a non-zero state gets a toast and no pay screen. A user
				// who is not logged in continues to the pay screen whatever the state.
				if (UserInfoManager.isLogin() && t.state != 0) {// t.state表示用户状态
					L.i(TAG, "VIP用户 会员url " + t.url);
					FoneUtil.showToast(mContext, "您已经是VIP用户");
					L.i(TAG, "订购用户 登录状态 到VIP会员权利页面 mLoadUrl>>"
							+ t.url + "&cipher="
							+ Request.getInstance().getCipher());
					return;
				} else {
					if (t.users != null && t.users.useridList != null
							&& t.users.useridList.size() > 0) {
						mUsers = new ArrayList<String>();
						for (int i = 0; i < t.users.useridList.size(); i++) {
							mUsers.add(t.users.useridList.get(i));
						}
					}
					// Fee sources "4" and "8" open monthly pay without the server url; every other
					// source passes t.url.
					if ("4".equals(mFeeFrom) || "8".equals(mFeeFrom)) {
						startActivity(MONTH_PAY, null);
					} else {
						String url = t.url;
						startActivity(MONTH_PAY, url);
					}
				}

			}
		}

		@Override
		public void onFailure(com.evraren.player.client.Error arg0) {
			L.i(TAG, "请求us接口失败 request us? failed");
			Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG)
					.show();
		}

	}

	private void startActivity(int type, String url) {
		L.i(TAG, "no_sim_card,dothirdPay:type", type);
		Intent intent = null;

		// When ActivityQueue has an activity at index 0, it launches the screen inside its own
		// task. Otherwise mContext is used, and FLAG_ACTIVITY_NEW_TASK is added for that case.
		if (ActivityQueue.popIndex(0) != null) {
			intent = new Intent(ActivityQueue.popIndex(0),
					FoneThirdPayActivity.class);
		} else {
			intent = new Intent(mContext, FoneThirdPayActivity.class);
		}
		// Extras hold whatever the fields last stored; buyPackage does not set cid, vid or ccid,
		// so these keep earlier values.
		intent.putExtra("type", type);
		intent.putExtra("loginfrom", mLoginFrom);
		intent.putExtra("payfrom", mFeeFrom);
		intent.putExtra("clid", mclid);
		intent.putExtra("cid", mcid);
		intent.putExtra("vid", mvid);
		intent.putExtra("ccid", mccid);
		intent.putExtra("url", url);
		intent.putExtra("userlist", mUsers);
		if (ActivityQueue.popIndex(0) != null) {
			ActivityQueue.popIndex(0).startActivity(intent);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}

	}

	@Override
	public String getUserState() {
		// Without network the result is "". For a reply containing "<os>1</os>", the text before
		// "</os>" is "<os>1", and the part after its last ">" is "1", which is saved and returned.
		if (FoneUtil.isNetOk(ApplicationManage.getGlobalContext())) {
			String user_state_url = PayEngine
					.getUserVipState(ApplicationManage.getGlobalContext());
			L.i("获取用户订购状态的url", user_state_url);
			String userStatInfo = PayEngine.getUserFromFeeCenter(
					user_state_url, null, 1);
			if (userStatInfo == null) {
				return "";
			}
			L.i("获取用户订购信息：", userStatInfo);
			if (userStatInfo.contains("ed")) {
				String user_end_tiem = userStatInfo.substring(0,
						userStatInfo.indexOf("</ed>"));
				// Expiry is saved only when text follows the last ">", so an empty element stores
				// nothing.
				if (user_end_tiem.lastIndexOf(">") + 1 < user_end_tiem.length()) {
					UserInfoManager
							.saveUserFeeExpirestime(user_end_tiem
									.substring(user_end_tiem.lastIndexOf(">") + 1,
											user_end_tiem.length()),
									"yyyyMMdd");// 保存过期时间
				}
			}
			if (userStatInfo.contains("os")) {
				String user_state = userStatInfo.substring(0,
						userStatInfo.indexOf("</os>"));
				String s = user_state.substring(
						user_state.lastIndexOf(">") + 1, user_state.length());
				UserInfoManager.saveVipType(s);
				L.i("计费中心用户订购状态", s);
				return s;
			}
		}
		return "";
	}

	@Override
	public void getUserFeeNotif() {
		String user_state = getUserState();
		L.v(TAG, "getUserFeeNotif" + " user_state : " + user_state);
		// Keeps a "1" state as the saved VIP type; getUserState has already saved any parsed
		// state.
		if ("1".equals(user_state)) {
			UserInfoManager.saveVipType(user_state);// 保存一下VipType
		}
		// With network, a new one-shot Timer runs after 60 * 1000 ms, one minute, to request the
		// fee notification and post BillingMessage 10002.
		if (FoneUtil.isNetOk(mContext)) {
			L.v(TAG, "getUserFeeNotif",
					"Fee ok delay 1min requestFeeNotification !!! ");
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					L.v(TAG, "getUserFeeNotif",
							"start requestFeeNotification !!! ");
					FoneUtil.requestFeeNotification(mContext);
					EventBus.getDefault().post(
							new BillingMessage(10002));
				}
			}, 60 * 1000);
		}
	}

	@Override
	public void hasBuyNewVideo() {
		L.v(TAG, "hasBuyNewVideo");
		// Sets the shared preference flag to true; no method shown here clears it.
		SharedPreferenceModule.getInstance().setBoolean("hasBuyNewVideo", true);
	}
}
