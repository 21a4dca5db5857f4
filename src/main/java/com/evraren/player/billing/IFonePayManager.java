package com.evraren.player.billing;

import android.content.Context;

/**
 * Payments: VIP months, charges and packages, and the user's VIP state at the fee center.
 */
public interface IFonePayManager {

	public void startThirdPay(int type, String from, String url);

	public void testStarPay(int type, String from);

	public void startSPPay(int type, String from, String url);

	public void startPay(int type, String loginfrom, String feefrom,
			String clid, String ccid, String cid, String vid);

	public void buyPackage(Context context, String nn, String rt,
			String type, String pkid, String vid, String price,
			String vcount, String vexpire, String loginfrom, String feefrom,
			String clid, String pkname);

	public String getUserState();

	public void getUserFeeNotif();

	public void hasBuyNewVideo();
}
