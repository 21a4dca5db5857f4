/*
 * Waits for the market package to be installed, then opens the host app's update detail page and
 * unregisters itself. UpdateManager.installApk registers the shared instance before launching the
 * installer.
 */
package com.priravan.market.updatesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.SdkLog;

public class PackageAddBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      SdkLog.logDebug("onReceiver");
      if(null != intent)
      {
          SdkLog.logDebug("onReceiver action:" + intent.getAction());
          SdkLog.logDebug("onReceiver  pname" + intent.getDataString());
          SdkLog.logDebug("part:" + intent.getData().getSchemeSpecificPart());

          if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) // 新安装
              if ("cn.goapk.market".equals(intent.getData().getSchemeSpecificPart())) {
                  UpdateManager.showAppUpdateDetail();
                  // Unregisters the same singleton that installApk registered, so a later install
                  // registers it again.
                  context.unregisterReceiver(UpdateManager.getPackageAddBroadcastReceiverInstance());
              }
      }
    }
}
