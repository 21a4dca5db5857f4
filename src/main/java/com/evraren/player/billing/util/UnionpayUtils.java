package com.evraren.player.billing.util;

import android.app.Activity;

import com.unionpay.UPPayPlugin;

/**
 * Hands a UnionPay order (tn) to the UnionPay plugin; its answer comes back to the activity's
 * onActivityResult with "pay_result" = success / fail / cancel.
 */
public class UnionpayUtils {

	private static final int REQUEST_UNIONPAY = 10;

	/** mode "00" is the live server, "01" the test server. */
	public static void pay(Activity activity, String tn, String mode) {
		UPPayPlugin.startPay(activity, tn, mode, REQUEST_UNIONPAY);
	}
}
