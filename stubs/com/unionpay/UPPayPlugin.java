// Stand-in for the UnionPay payment plugin: there is no UnionPay plugin here, so every order
// ends unpaid: the calling activity gets "pay_result" = "fail".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayPlugin {
    public static void startPay(Activity activity, String tn, String mode, int requestCode) {
        activity.startActivityForResult(new Intent(activity, UPPayActivity.class).putExtra("tn", tn), requestCode);
    }
}
