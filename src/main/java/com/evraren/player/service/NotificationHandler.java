package com.evraren.player.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.evraren.player.R;
import com.evraren.player.client.Callback;
import com.evraren.player.client.QntRst;
import com.evraren.player.client.Request;
import com.evraren.player.entity.NotificationBean;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;

import java.util.ArrayList;
import java.util.Date;

/**
 * Polls the server for notifications (qnt) and posts the new ones. Before posting, the list goes
 * out as the ordered broadcast "checksend": while the notification list page is open,
 * NotificationReceiver stores and shows them there itself; what is still not stored afterwards is
 * stored and posted to the status bar. A click on one goes to NotificationReceiver with the
 * action of its jump type.
 */
public class NotificationHandler {

    private static final String TAG = "NotificationHandler";

    private static final long POLL_INTERVAL = 30 * 60 * 1000L;

    private final Context mContext;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mRunning = false;

    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            requestNotifications();
            mHandler.postDelayed(this, POLL_INTERVAL);
        }
    };

    public NotificationHandler(Context context) {
        mContext = context;
    }

    public void startNotification() {
        if (!mRunning) {
            mRunning = true;
            mHandler.post(mPoll);
        }
    }

    public void stopNotification() {
        mRunning = false;
        mHandler.removeCallbacks(mPoll);
    }

    private void requestNotifications() {
        if (!FoneUtil.isNetOk(mContext)) {
            return;
        }
        Request.getNotifcationInstance(mContext).qnt(0, new Callback<QntRst>() {
            @Override
            public void onSuccess(QntRst t) {
                if (t.result == 0) {
                    sendNotifications(mContext, t);
                } else if (t.error != null) {
                    FoneUtil.writeNotificationLog("qnt errorcode : " + t.error.errorcode);
                }
            }

            @Override
            public void onFailure(com.evraren.player.client.Error error) {
                FoneUtil.writeNotificationLog("qnt onFailure status : " + error.getStatus()
                        + " reason : " + error.getReason());
            }
        });
    }

    /**
     * Sends the notifications of a qnt reply that are not stored yet.
     */
    public static void sendNotifications(final Context context, QntRst rst) {
        if (rst.cnts == null || rst.cnts.cntList == null) {
            return;
        }
        ArrayList<NotificationBean> list = new ArrayList<NotificationBean>();
        for (QntRst.Cnt cnt : rst.cnts.cntList) {
            if (TextUtils.isEmpty(cnt.id) || StorageModule.getInstance().getNotificationByServerId(cnt.id) != null) {
                continue;
            }
            list.add(toNotificationBean(rst, cnt));
        }
        L.v(TAG, "sendNotifications", "new : " + list.size());
        if (list.isEmpty()) {
            return;
        }
        Intent check = new Intent(NotificationReceiver.NOTIFICATION_NOTIFICATION_CHECKSEND);
        check.setPackage(context.getPackageName());
        check.putParcelableArrayListExtra(NotificationReceiver.NOTIFICATION_INFO, list);
        final ArrayList<NotificationBean> sent = list;
        context.sendOrderedBroadcast(check, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                for (NotificationBean bean : sent) {
                    // Stored already: the open list page took it.
                    if (StorageModule.getInstance().getNotificationByServerId(bean.getNotificationServerId()) == null) {
                        bean.setNotificationIsShow(true);
                        StorageModule.getInstance().addNotification(bean);
                        postNotification(context, bean);
                    }
                }
            }
        }, null, Activity.RESULT_OK, null, null);
    }

    /**
     * The NotificationReceiver action a click on the notification sends, by its jump type (the
     * same types as the notification list page's).
     */
    public static String getClickAction(NotificationBean bean) {
        switch (bean.getNotificationExternalType()) {
            case 0:
                return NotificationReceiver.NOTIFICATION_FULLSCREEN;
            case 1:
                return NotificationReceiver.NOTIFICATION_DETAIL;
            case 3:
                return NotificationReceiver.NOTIFICATION_WAP;
            case 4:
                return NotificationReceiver.NOTIFICATION_DOWNLOADSOFT;
            case 5:
                return NotificationReceiver.NOTIFICATION_FEE;
            case 7:
                return NotificationReceiver.NOTIFICATION_PROGRAM;
            case 8:
                return NotificationReceiver.NOTIFICATION_WEB;
            case 9:
                return NotificationReceiver.NOTIFICATION_FEEDBACK;
            case 11:
                return NotificationReceiver.NOTIFICATION_PAYEDVIDEO;
            default:
                return NotificationReceiver.NOTIFICATION_NOTIFICATIONVIEW;
        }
    }

    private static NotificationBean toNotificationBean(QntRst rst, QntRst.Cnt cnt) {
        NotificationBean bean = new NotificationBean();
        bean.setNotificationServerId(cnt.id);
        bean.setNotificationName(cnt.name);
        bean.setNotificationContent(cnt.desc);
        bean.setNotificationDramaName(cnt.dname);
        bean.setNotificationType(parseInt(cnt.type, NotificationBean.NOTIFICATION_TYPE));
        bean.setNotificationContentType(cnt.qtp);
        bean.setNotificationShowType(parseInt(cnt.showtype, rst.showtype));
        bean.setNotificationExternalType(cnt.utp);
        bean.setNotificationDefinitionType(cnt.dfnt);
        bean.setNotificationImageUrl(FoneUtil.getAbsoluteUrl(rst.host, rst.shost, cnt.pic));
        bean.setNotificationExternalUrl(cnt.ourl);
        bean.setNotificationUrl(cnt.url);
        bean.setNotificationShareUrl(cnt.weibourl);
        bean.setNotificationCreateTime(System.currentTimeMillis());
        bean.setNotificationFeedBackTime(cnt.fbtime);
        bean.setNotificationFeedBackDesc(cnt.fbdesc);
        bean.setNotificationIsShowPlayButton(cnt.btnply == 1);
        bean.setNotificationIsShowDownloadButton(cnt.btndown == 1);
        bean.setNotificationRushUrl(cnt.brushurl);
        return bean;
    }

    private static int parseInt(String s, int defValue) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return defValue;
        }
    }

    private static void postNotification(Context context, NotificationBean bean) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.outside_notification_view);
        views.setTextViewText(R.id.notification_title_tv, bean.getNotificationName());
        views.setTextViewText(R.id.notification_content_tv, bean.getNotificationContent());
        views.setTextViewText(R.id.notification_time, FoneUtil.formatDate(new Date(), "HH:mm"));

        Intent click = new Intent(getClickAction(bean));
        click.setPackage(context.getPackageName());
        click.putExtra(NotificationReceiver.NOTIFICATION_INFO, bean);
        int id = bean.getNotificationServerId().hashCode();
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.icon);
        builder.setTicker(bean.getNotificationName());
        builder.setContentText(bean.getNotificationContent());
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        builder.setContent(views);
        Notification notification = builder.getNotification();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, notification);
    }
}
