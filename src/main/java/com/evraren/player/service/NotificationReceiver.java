/*
 * Receives system broadcasts (boot, screen unlock, connectivity, background-data setting, battery,
 * wallpaper) and the app's own notification actions, and handles them in one if/else chain keyed
 * on the action string. The system events, the periodic alarm and the button action only make sure
 * NotificationService is running, and restart it through the service manager when isServiceStarted
 * finds it missing. Boot and each alarm tick also arm a one-shot alarm ten minutes ahead, so the
 * liveness check keeps renewing itself. Click actions first pass isNetOkWithNotification, then log
 * an event, mark the parceled notification read in memory and in storage, and open the matching
 * screen. The check-send action decides whether to swallow the broadcast while the notification
 * list is on top.
 */
package com.evraren.player.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.evraren.player.ApplicationManage;
import com.evraren.player.activity.main.MainTabActivity;
import com.evraren.player.activity.main.SplashActivity;
import com.evraren.player.activity.personal.HaveBuyVideoActivity;
import com.evraren.player.activity.personal.NotificationActivity;
import com.evraren.player.activity.personal.NotifyFeedBackActivity;
import com.evraren.player.client.Reporter;
import com.evraren.player.entity.NotificationBean;
import com.evraren.player.play.PlayerAction;
import com.evraren.player.play.WebPlayerFrom;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.ActivityQueue;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.Notice2Online;

import java.util.ArrayList;
import java.util.List;

/**
 *	广播事件接收
 */
public class NotificationReceiver extends BroadcastReceiver {

	private static final String TAG = "NotificationReceiver";
	public static final String NOTIFICATION_TEMP = "notification_temp";
	public static final String NOTIFICATION_BTN_ACTIVE = "com.evraren.player.notification.btn.active";// 提醒后的按钮事件
	public static final String NOTIFICATION_ISSTOP_FLAG = "isStop";//当前通知服务是否停止标示
	public static final String NOTIFICATIONTYPE = "notification_type";
	/**
	 * Extra key that holds a single parceled NotificationBean for the click actions, but a
	 * parcelable ArrayList of beans for the check-send action.
	 */
	public static final String NOTIFICATION_INFO = "notifcation_info";
	/**
	 * The action strings below are compared exactly against the incoming intent action in
	 * onReceive, so senders must use these same constants.
	 */
	public static final String NOTIFICATION_DETAIL = "com.evraren.player.notification.detail";
	public static final String NOTIFICATION_WEB = "com.evraren.player.notification.web";
	public static final String NOTIFICATION_FULLSCREEN = "com.evraren.player.notification.fullscreen";
	public static final String NOTIFICATION_FEEDBACK = "com.evraren.player.notification.feedback";
	public static final String NOTIFICATION_NOTIFICATIONVIEW = "com.evraren.player.notification.notificationview";
	public static final String NOTIFICATION_PAYEDVIDEO = "com.evraren.player.notification.payedvideo";
	public static final String NOTIFICATION_PROGRAM = "com.evraren.player.notification.maintab.program";
	public static final String NOTIFICATION_WAP = "com.evraren.player.notification.wap";
	public static final String NOTIFICATION_DOWNLOADSOFT = "com.evraren.player.notification.downloadsoft";
	public static final String NOTIFICATION_NOTIFICATION_CHECKSEND = "com.evraren.player.notification.checksend";
	/**
	 * Boolean extra put on activities launched from a notification click, so they can tell how
	 * they were opened.
	 */
	public static final String FROMNOTIFICATION = "from_notification";
	public static final String NOTIFICATION_FEE = "com.evraren.player.notification.fee";
	public static final String NOTIFICATION_BOOK = "com.evraren.player.notification.book";


	/**
	 * Branches are tested in order, at most one runs, and an unmatched action has no effect.
	 * stop_flag starts false and is not changed in this method, so each "!stop_flag &&" guard is
	 * decided by isServiceStarted alone.
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {
		context.getSharedPreferences("notificationService", Context.MODE_PRIVATE);
		// 判断通知服务进程是否被停止
		boolean stop_flag = false;
		L.v(TAG, "onReceive", "action : " + intent.getAction());
		// On boot the service is restarted only when it is not already running, and the ten-minute
		// alarm is armed only inside that same condition. The subscription cleanup below runs on
		// every boot.
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			// 收到开机启动的广播时检查通知服务
			if (!stop_flag && !isServiceStarted(context)) {
				FoneUtil.writeNotificationLog("\u901a\u77e5\u670d\u52a1\u6ca1\u6709\u8fd0\u884c,\u91cd\u65b0\u542f\u52a8\u670d\u52a1\u8fdb\u7a0b");
				FoneServiceManager.getFoneServiceManager(context).startNotificationService();
				L.v(TAG, "onReceive", "boot start notificationService");
				if (!stop_flag) {
					//开启定时监测后台服务
					AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					// The explicit package keeps the alarm broadcast inside this app. The same
					// action is handled by the periodic-check branch further down, which arms the
					// alarm again.
					Intent i = new Intent("com.evraren.notifyservice");
					i.setPackage(context.getPackageName());
					// Both this branch and the periodic branch use request code 11 with
					// FLAG_UPDATE_CURRENT, so they share one PendingIntent and arming it again
					// replaces the pending alarm instead of adding a second one. FLAG_IMMUTABLE is
					// required for PendingIntents on Android 12 and later.
					PendingIntent pi = PendingIntent.getBroadcast(context, 11, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					// RTC is wall-clock time and not a wakeup type, so a device that is asleep at
					// the deadline gets the alarm only when it next wakes. 10 * 60 * 1000L is
					// 600000 ms, ten minutes, and the L keeps the product in long arithmetic.
					am.set(AlarmManager.RTC, (System.currentTimeMillis() + 10 * 60 * 1000L), pi);
				}
			}

			//按当前时间清除订阅内容
			StorageModule.getInstance().deleteContentSubscribeByTime(System.currentTimeMillis());
		} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) || intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) || intent.getAction().equals(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED) || intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED) || intent.getAction().equals("android.intent.action.WALLPAPER_CHANGED")) {
			// 用户解锁屏幕,网络变化,数据流量限制开关,电池变化,壁纸变换
			// ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED:当通知管理器收到后台数据的设置开始或结束的标志
			if (!stop_flag && !isServiceStarted(context)) {
				// These frequent system events serve only as a liveness probe: this branch arms no
				// alarm and only restarts the service when its class is missing from the running
				// list.
				FoneUtil.writeNotificationLog("\u901a\u77e5\u670d\u52a1\u6ca1\u6709\u8fd0\u884c,\u91cd\u65b0\u542f\u52a8\u670d\u52a1\u8fdb\u7a0b");
				FoneServiceManager.getFoneServiceManager(context).startNotificationService();
				L.v(TAG, "onReceive", "boot end");
			}
		} else if (intent.getAction().equals(NOTIFICATION_DETAIL)) {
			L.v(TAG, "onReceive", "\u6536\u5230\u8be6\u60c5queue size:"+ActivityQueue.getSize());
			// When the network check fails, each click branch does nothing more, not even the
			// read-state update, and the check itself may bring the app forward.
			if (isNetOkWithNotification()) {
				Reporter.logEvent(-1879048179);// 点击通知项数据上报
				// The bean is dereferenced right away, so senders of this action must always
				// attach it under NOTIFICATION_INFO.
				NotificationBean notificationBean = (NotificationBean) intent.getParcelableExtra(NOTIFICATION_INFO);
				L.v(TAG, "onReceive", notificationBean.getNotificationName()+" playUrl : "+ notificationBean.getNotificationUrl());
				String url = notificationBean.getNotificationUrl();
				if (!TextUtils.isEmpty(url)) {
					// The marker is appended only to a non-empty URL and with "&", so the URL is
					// expected to have a query string already. For example "a?id=1" becomes
					// "a?id=1&ifp=23".
					url += "&ifp=23";
				}
				// The read flag is set on the bean before the screen opens, but it is stored only
				// after the screen opens, through updateNotificationIsRead.
				notificationBean.setNotificationIsRead(true);
				//跳转到详情页
				if (notificationBean.getNotificationContentType() == 3) {
					// Content type 3 selects source code 54, and any other type selects 48. Here
					// the marked URL goes in the detail slot with PlayerAction.DETAIL.
					FoneUtil.openOnlineVideo(context, 54, PlayerAction.DETAIL, url, null, notificationBean.getNotificationDefinitionType(), null);
				} else {
					FoneUtil.openOnlineVideo(context, 48, PlayerAction.DETAIL, url, null, notificationBean.getNotificationDefinitionType(), null);
				}
                //更新通知项的阅读状态
				StorageModule.getInstance().updateNotificationIsRead(notificationBean);
			}
			
		} else if (intent.getAction().equals(NOTIFICATION_FULLSCREEN)) {
			L.v(TAG, "onReceive", "\u6536\u5230\u5168\u5c4fqueue size:"+ActivityQueue.getSize());
			if (isNetOkWithNotification()) {
				Reporter.logEvent(-1879048179);// 点击通知项数据上报
				NotificationBean notificationBean = (NotificationBean) intent.getParcelableExtra(NOTIFICATION_INFO);
				L.v(TAG, "onReceive", "NOTIFICATION_FULLSCREEN  playUrl : "+ notificationBean.getNotificationUrl());
				notificationBean.setNotificationIsRead(true);//跳转到播放页
				if (notificationBean.getNotificationContentType() == 3) {
					// The full-screen branch leaves the detail URL null and passes the unmodified
					// notification URL in the play slot, without the "&ifp=23" marker.
					FoneUtil.openOnlineVideo(context, 54, PlayerAction.FULLPLAY, null, notificationBean.getNotificationUrl(), notificationBean.getNotificationDefinitionType(), null);
				} else {
					FoneUtil.openOnlineVideo(context, 48, PlayerAction.FULLPLAY, null, notificationBean.getNotificationUrl(), notificationBean.getNotificationDefinitionType(), null);
				}
                //更新通知项的阅读状态
				StorageModule.getInstance().updateNotificationIsRead(notificationBean);
			}
		}else if (intent.getAction().equals(NOTIFICATION_WEB)) {//打开原网页
			L.v(TAG, "onReceive", "\u6536\u5230\u539f\u7f51\u9875queue size:"+ActivityQueue.getSize());
			if (isNetOkWithNotification()) {
				Reporter.logEvent(-1879048179);// 点击通知项数据上报
				NotificationBean notificationBean = (NotificationBean) intent.getParcelableExtra(NOTIFICATION_INFO);
				notificationBean.setNotificationIsRead(true);
				// The external page is opened with the notification URL alongside it. The boolean
				// show-play-button flag is passed as an int: 1 for true, 0 for false.
				FoneUtil.open3rdPlayer(context, WebPlayerFrom.NOTIFICATION, notificationBean.getNotificationExternalUrl(), notificationBean.getNotificationUrl(), null, notificationBean.getNotificationIsShowPlayButton() ? 1 : 0,
						notificationBean.getNotificationShareUrl(), notificationBean.getNotificationImageUrl(), true); 
                //更新通知项的阅读状态
				StorageModule.getInstance().updateNotificationIsRead(notificationBean);
			}
		} else if (intent.getAction().equals(NOTIFICATION_FEEDBACK)) {
			//打开反馈页面
			L.v(TAG, "onReceive", "\u53cd\u9988\u56de\u590dqueue size:"+ActivityQueue.getSize());
			if (isNetOkWithNotification()) {
				Reporter.logEvent(-1879048179);// 点击通知项数据上报
				NotificationBean notificationBean = (NotificationBean) intent.getParcelableExtra(NOTIFICATION_INFO);
				notificationBean.setNotificationIsRead(true);
                //更新通知项的阅读状态
				StorageModule.getInstance().updateNotificationIsRead(notificationBean);
				Intent notificationIntent = new Intent(context.getApplicationContext(), NotifyFeedBackActivity.class);
				notificationIntent.putExtra(FROMNOTIFICATION, true);// 标记页面由通知打开
				notificationIntent.putExtra(NOTIFICATION_INFO, notificationBean);
				// An empty ActivityQueue means no activity of the app is alive, so the launch goes
				// through the application context with FLAG_ACTIVITY_NEW_TASK, which a
				// non-activity context needs. Otherwise the first queued activity starts the
				// screen inside the existing task.
				if (ActivityQueue.getSize()<1) {
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.getApplicationContext().startActivity(notificationIntent);
				}else {
					// When the app is in the background, the class of the first queued activity is
					// woken first, and then the feedback screen is started from that activity.
					if (!FoneUtil.isAppOnForeground(context)) {
						FoneUtil.wakeUpfromBackground(ActivityQueue.popIndex(0).getClass(), null);
					}
					ActivityQueue.popIndex(0).startActivity(notificationIntent);
				}
			}
		} else if (intent.getAction().equals(NOTIFICATION_NOTIFICATIONVIEW)) {//打开通知页
			L.v(TAG, "onReceive", "\u6536\u5230\u901a\u77e5\u9875queue size:"+ActivityQueue.getSize());
			if (isNetOkWithNotification()) {
				Reporter.logEvent(-1879048179);// 点击通知项数据上报
				NotificationBean notificationBean = (NotificationBean) intent.getParcelableExtra(NOTIFICATION_INFO);
				notificationBean.setNotificationIsRead(true);
                //更新通知项的阅读状态
				StorageModule.getInstance().updateNotificationIsRead(notificationBean);
				Intent notificationIntent = new Intent(context.getApplicationContext(), NotificationActivity.class);
				notificationIntent.putExtra(FROMNOTIFICATION, true);// 标记页面由通知打开
				// Unlike the feedback branch, only the notification type is passed to
				// NotificationActivity, not the bean itself.
				notificationIntent.putExtra(NOTIFICATIONTYPE, notificationBean.getNotificationType());
				if (ActivityQueue.getSize()<1) {
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.getApplicationContext().startActivity(notificationIntent);
				}else {
					if (!FoneUtil.isAppOnForeground(context)) {
						FoneUtil.wakeUpfromBackground(ActivityQueue.popIndex(0).getClass(), null);
					}
					ActivityQueue.popIndex(0).startActivity(notificationIntent);
				}
			}
		} else if (intent.getAction().equals(NOTIFICATION_PAYEDVIDEO)) {//打开已购视频列表
			L.v(TAG, "onReceive", "\u6536\u5230\u5df2\u8d2d\u4e70\u89c6\u9891queue size:"+ActivityQueue.getSize());
			if (isNetOkWithNotification()) {
				Reporter.logEvent(-1879048179);// 点击通知项数据上报
				NotificationBean notificationBean = (NotificationBean) intent.getParcelableExtra(NOTIFICATION_INFO);
				notificationBean.setNotificationIsRead(true);
                //更新通知项的阅读状态
				StorageModule.getInstance().updateNotificationIsRead(notificationBean);
				// This branch always starts a new task from the receiver's context and does not
				// consult ActivityQueue the way the feedback and list branches do.
				Intent i = new Intent(context, HaveBuyVideoActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		} else if (intent.getAction().equals(NOTIFICATION_PROGRAM)) {//打开栏目页面
			L.v(TAG, "onReceive", "\u6536\u5230\u680f\u76eequeue size:"+ActivityQueue.getSize());
			if (isNetOkWithNotification()) {
				Reporter.logEvent(-1879048179);// 点击通知项数据上报
				NotificationBean notificationBean = (NotificationBean) intent.getParcelableExtra(NOTIFICATION_INFO);
				notificationBean.setNotificationIsRead(true);
                //更新通知项的阅读状态
				StorageModule.getInstance().updateNotificationIsRead(notificationBean);
				String columnUrl = notificationBean.getNotificationUrl();
				String columnName = notificationBean.getNotificationName();
				// The column id is the server id's prefix before the first underscore: "123_456"
				// yields "123". The server id must contain "_", because indexOf would return -1
				// and substring(0, -1) throws.
				String cid = notificationBean.getNotificationServerId().substring(0, notificationBean.getNotificationServerId().indexOf("_"));
				Notice2Online.startActivity(context, true, columnUrl, columnName, cid, -1);
			}
		} else if (intent.getAction().equals(NOTIFICATION_WAP)) {//打开网页
			L.v(TAG, "onReceive", "\u6536\u5230\u7f51\u9875queue size:"+ActivityQueue.getSize());
			if (isNetOkWithNotification()) {
				Reporter.logEvent(-1879048179);// 点击通知项数据上报
				NotificationBean notificationBean = (NotificationBean) intent.getParcelableExtra(NOTIFICATION_INFO);
				notificationBean.setNotificationIsRead(true);
                //更新通知项的阅读状态
				StorageModule.getInstance().updateNotificationIsRead(notificationBean);
				String webUrl = notificationBean.getNotificationUrl();
				String columnName = notificationBean.getNotificationName();
				String cid = notificationBean.getNotificationServerId().substring(0, notificationBean.getNotificationServerId().indexOf("_"));
				// Same id derivation as the column branch, but Notice2Online receives false and 34
				// here where the column branch passes true and -1.
				Notice2Online.startActivity(context, false, webUrl, columnName, cid, 34);
			}
		} else if (intent.getAction().equals(NOTIFICATION_DOWNLOADSOFT)) {//下载软件
			L.v(TAG, "onReceive", "\u6536\u5230\u8f6f\u4ef6\u4e0b\u8f7dqueue size:"+ActivityQueue.getSize());
			// The download action only restarts the service if needed and logs the click when the
			// network is up. It opens no screen and does not touch the read state.
			if (!stop_flag && !isServiceStarted(context)) {
				FoneServiceManager.getFoneServiceManager(context).startNotificationService();
			}
			if (isNetOkWithNotification()) {
				Reporter.logEvent(-1879048179);// 点击通知项数据上报
			}
		}else if (intent.getAction().equals("com.evraren.player.notification.update")||intent.getAction().equals(NOTIFICATION_FEE)) {
			// 这两种广播不做处理
		} else if (intent.getAction().equals(NOTIFICATION_NOTIFICATION_CHECKSEND)) {//判断是否发送通知，若当前打开了通知列表页则不发送
			L.v(TAG, "onReceive", "\u662f\u5426\u5728\u901a\u77e5\u9875queue size:"+ActivityQueue.getSize());
			// The new-notification flag is set before the top activity is examined, so it stays
			// set whether or not the broadcast is swallowed below.
			SharedPreferenceModule.getInstance().setBoolean(MainTabActivity.NEWNOTIFICATION, true);
            // The first queued activity is treated as the one on top. A null result skips straight
            // to the pass-through log, and the broadcast continues.
            Activity topActivity = ActivityQueue.popIndex(0);
            if (topActivity != null) {
                if (topActivity instanceof NotificationActivity) {
                    FoneUtil.writeNotificationLog("NotificationReceiver \u6536\u5230\u5e7f\u64ad, \u5f53\u524d\u9875\u662f\u901a\u77e5\u5217\u8868\u9875,\u4e0d\u53d1\u9001\u5916\u901a\u77e5");
                    // In this action the extra is an ArrayList of beans, not a single bean.
                    ArrayList<NotificationBean> notifications = intent.getParcelableArrayListExtra(NOTIFICATION_INFO);
                    int newCount = 0;
                    for (NotificationBean notificationBean : notifications) {
                        notificationBean.setNotificationIsShow(true);
                        // Each bean is marked shown and stored, and the open list is refreshed for
                        // its type. Only type 0 beans whose stored index is not -1 count as new.
                        // For example, types 0, 0, 1 with indexes 5, -1, 7 give newCount 1.
                        int index = StorageModule.getInstance().addNotification(notificationBean);
                        L.v(TAG, "NotificationCallback  onSuccess ", " current is Notification  -------- "+ index);
                        ((NotificationActivity) topActivity).refreshData(notificationBean.getNotificationType());
                        if (notificationBean.getNotificationType() == 0 && index != -1) {
                            newCount++;
                        }
                    }

                    FoneUtil.reportNotification(8, newCount, notifications);
                    // 拦截广播，被终止后的广播就不会再传给其它的接收器了
                    // 注意，系统中优先级相同的两个广播接收器，接收的顺序是不定的。
                    abortBroadcast();
                    // Returning skips the pass-through log. abortBroadcast only takes effect for
                    // an ordered broadcast, where it stops lower-priority receivers from getting
                    // it.
                    return;
                } else if (topActivity instanceof MainTabActivity) {
                    ((MainTabActivity) topActivity).hasNewNotification();
                }
            }

            FoneUtil.writeNotificationLog("NotificationReceiver \u6536\u5230\u5e7f\u64ad, \u6ca1\u6709\u5728\u901a\u77e5\u5217\u8868\u9875 ,\u4e0d\u62e6\u622a\u5e7f\u64ad");
        } else if (intent.getAction().equals(NOTIFICATION_BOOK)) {//预约提醒
			if (isNetOkWithNotification()) {
				L.v(TAG, "onReceive", "NOTIFICATION_BOOK");
				// Book reminders carry their own extras instead of a bean: the source code comes
				// from "from" (default 53), the detail URL from "vgdetail", and the title from
				// "name". No read state is updated.
				FoneUtil.openOnlineVideo(context, intent.getIntExtra("from", 53), PlayerAction.DETAIL, intent.getStringExtra("vgdetail"), null, null, intent.getStringExtra("name"));
			}
		}else if (intent.getAction().equals("com.evraren.notifyservice")) {//定时检查服务是否还活着
			L.v(TAG, "onReceive", "com.evraren.notifyservice");
			FoneUtil.writeNotificationLog("\u6536\u5230\u5b9a\u65f6\u68c0\u67e5\u5e7f\u64ad");
			// Unlike the boot branch, this branch arms the alarm again on every tick, whether or
			// not the service had to be restarted, so the ten-minute check chain never lapses.
			if (!stop_flag && !isServiceStarted(context)) {
				FoneUtil.writeNotificationLog("\u5b9a\u65f6\u68c0\u67e5 :  \u901a\u77e5\u670d\u52a1\u6ca1\u6709\u8fd0\u884c,\u91cd\u65b0\u542f\u52a8\u670d\u52a1\u8fdb\u7a0b");
				FoneServiceManager.getFoneServiceManager(context).startNotificationService();
			}
			if (!stop_flag) {
				//开启定时监测后台服务
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				Intent i = new Intent("com.evraren.notifyservice");
				i.setPackage(context.getPackageName());
				// Same action, package, request code 11 and flags as in the boot branch, so this
				// replaces any alarm still pending.
				am.set(AlarmManager.RTC, (System.currentTimeMillis() + 10 * 60 * 1000L), PendingIntent.getBroadcast(context, 11, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			}
		}else if (intent.getAction().equals(NOTIFICATION_BTN_ACTIVE)) {//按钮事件,服务未运行时重启服务
			L.v(TAG, "onReceive", "com.evraren.player.notification.btn.active");
			// A notification button press also works as a liveness probe and restarts the service
			// when it is not running.
			if (!stop_flag && !isServiceStarted(context)) {
				FoneServiceManager.getFoneServiceManager(context).startNotificationService();
			}
		}


	}

	/**
	 * 检查网络状态，网络不可用时唤起应用
	 */
	private boolean isNetOkWithNotification() {
		// Uses the application context from ApplicationManage instead of the receiver's. On
		// failure, when no activity is queued or the app is not in the foreground, the splash
		// screen is woken so the user lands in the app. In either failure case false tells the
		// caller to skip the click action.
		if (FoneUtil.isNetOkWithToast(ApplicationManage.getGlobalContext())) {
			L.v(TAG, "isNetOkWithNotification : true ");
			return true;
		}else {
			L.v(TAG, "isNetOkWithNotification : false ");
			if (ActivityQueue.getSize()<1||!FoneUtil.isAppOnForeground(ApplicationManage.getGlobalContext())) {
				L.v(TAG, "isAppOnForeground : false ");
				FoneUtil.wakeUpfromBackground(SplashActivity.class, null);
			}
			return false;
		}
	}
	/**
	 * Looks for NotificationService's fully qualified class name in the running-service list, and
	 * the loop condition stops at the first match. Integer.MAX_VALUE asks for an unlimited list.
	 * On Android 8 and later the list holds only the caller's own services, which is enough
	 * because the service belongs to this app.
	 */
	public static boolean isServiceStarted(Context context) {
		boolean isRunning = false;
		L.v(TAG, "isStarted", "Check Download Service");
		String className = NotificationService.class.getName();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; !isRunning && i < serviceList.size(); i++) {
			ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
			ComponentName serviceName = serviceInfo.service;
			if (serviceName.getClassName().equals(className)) {
				isRunning = true;
			}
		}
		L.v(TAG, "isStarted NotificationService is running ", String.valueOf(isRunning));
		return isRunning;
	}
}
