/*
 * Runs the notification machinery: the first start command registers a receiver for two in-app
 * actions, then starts NotificationHandler and LiveCardHandler. isServiceStart makes later start
 * commands no-ops. onDestroy clears the flag, unregisters the receiver, stops or interrupts both
 * handlers and drops them, then asks the service manager to start the service again, so destroying
 * it leads to a restart.
 */
package com.evraren.player.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.evraren.player.util.L;

public class NotificationService extends Service{
    private static final String TAG = "NotificationService";

	private static final String LIVECARD_ACTION = "notification_livecard_action";

	public static final String NOTIFICATION_ACTION = "notification_attention_action";

    private NotificationHandler notificationHandler;

    private LiveCardHandler liveCardHandler;

	private BroadcastReceiver notificationReceiver;

	private IntentFilter notificationFilter;

	/**
	 * Guards onStartCommand so that registration and handler startup happen once per instance;
	 * onDestroy resets it.
	 */
	private boolean isServiceStart=false;
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

	@Override
	public void onCreate() {
		L.v(TAG, "onCreate", "start");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        if(!isServiceStart){
			L.v(TAG,"NotificationService-->onStartCommand");
			registerNotificationBroadcast();
			isServiceStart=true;
            if(notificationHandler==null){
                notificationHandler = new NotificationHandler(getApplicationContext());
            }
            notificationHandler.startNotification();

            if(liveCardHandler==null){
                liveCardHandler = new LiveCardHandler(this);
            }
            liveCardHandler.start();
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it; the
        // receiver's boot, system-event and alarm checks restart it instead.
        return START_NOT_STICKY;
	}

	//要注意这个函数的执行时间，如果执行很长时间，会有ANR的
	@Override
	public void onDestroy() {
        super.onDestroy();
        isServiceStart =false;
        unRegisterNotificationBroadcast();
        if(notificationHandler!=null){
            notificationHandler.stopNotification();
            notificationHandler =null;
        }
        if(liveCardHandler!=null){
            liveCardHandler.interrupt();
            liveCardHandler =null;
        }
        //服务销毁时重新启动自身
        FoneServiceManager.getFoneServiceManager(getApplicationContext()).startNotificationService();
	}

	/**
     * 注册消息通知广播
     */
    public void registerNotificationBroadcast() {
    	L.v(TAG,"registerNotificationBrocast-->>register");
    	// The filter and receiver are built once and reused, so registering again after an
    	// unregister uses the same objects.
    	if(notificationFilter==null){
    		notificationFilter = new IntentFilter();
        	notificationFilter.addAction(NOTIFICATION_ACTION);
        	notificationFilter.addAction(LIVECARD_ACTION);
    	}
	
    	if(notificationReceiver==null){
    		notificationReceiver = new BroadcastReceiver() {
                @Override
				public void onReceive(Context context, Intent intent) {
					// 收到的广播不做处理
				}
			};
    	}
	
    	// RECEIVER_NOT_EXPORTED is available from Android 13 and limits delivery to broadcasts
    	// from this app; older versions take no export flag.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    		registerReceiver(notificationReceiver, notificationFilter, Context.RECEIVER_NOT_EXPORTED);
    	} else {
    		registerReceiver(notificationReceiver, notificationFilter);
    	}
	
    }

    /**
     * 注销消息通知广播
     */
    public void unRegisterNotificationBroadcast() {
    	L.v(TAG, "unRegisterNotificationBrocast>>unRegister");
    	// Nulling the field makes a repeated call a no-op, so unregisterReceiver, which throws for
    	// a receiver that is not registered, is never called twice.
    	if(notificationReceiver!=null){
    		unregisterReceiver(notificationReceiver);
    		notificationReceiver = null;
    	}
    }
}
