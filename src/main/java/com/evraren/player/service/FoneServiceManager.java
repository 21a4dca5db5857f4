/*
 * Keeps one lazily created shared instance that holds a Context and the private "userInfo"
 * preferences. Through that context it starts or stops NotificationService with explicit intents,
 * and it sends APK load requests to FoneService. getFoneServiceManager must run before the other
 * methods, because mSp is assigned only there.
 */
package com.evraren.player.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evraren.player.util.L;

public class FoneServiceManager {
    public static final String TAG = "FoneServiceManager";

    public Context mContext;

    public static FoneServiceManager sFoneServiceManager;

    private SharedPreferences mSp;
    
    private FoneServiceManager(Context context) {
        super();
        mContext = context;
    }

    /**
     * Only the first call creates the instance and stores its context; later calls return that
     * same instance and ignore the context passed in.
     */
    public static FoneServiceManager getFoneServiceManager(Context context) {
        if (sFoneServiceManager == null) {
            sFoneServiceManager = new FoneServiceManager(context);
            sFoneServiceManager.mSp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        }
        return sFoneServiceManager;
    }
    
    public void startNotificationService() {
        L.v(TAG, "startNotificationService", "---start----");
        // Starts the service only when "notifyAutoOpen" is true; a missing key counts as true.
        // Stopping, below, has no such check.
        if(mSp.getBoolean("notifyAutoOpen", true)) {
            Intent notificationService = new Intent();
            notificationService.setClass(mContext, NotificationService.class);
            mContext.startService(notificationService);
        }
    } 

    public void stopNotificationService() {
        L.v(TAG, "stopNotificationService", "---stop----");
        Intent notificationService = new Intent();
        notificationService.setClass(mContext, NotificationService.class);
        mContext.stopService(notificationService);
    }
    
    /**
     * Packs the URL and display text as extras, with type TYPE_LOAD_APK, into a start command for
     * FoneService.
     */
    public void loadAPK(String url, String showInfo) {
        Intent intent = new Intent(mContext, FoneService.class);
        intent.putExtra("type", FoneService.TYPE_LOAD_APK);
        intent.putExtra("url", url);
        intent.putExtra("showInfo", showInfo);
        mContext.startService(intent);
    }
}
