/*
 * A background thread that polls storage for the nearest content subscription and posts a
 * notification once its time is reached. Each pass computes diffTime as now minus the subscription
 * time and picks a branch by subscription type. Type 1 entries are notified on their day when in
 * state 2 and deleted once their day has passed; other types get a one-minute notify window and
 * are deleted after that. sendLiveCardNotification builds the notification, then marks type 1
 * entries with state 3 and reports them, or deletes other entries. The sleeps between passes set
 * the polling rate.
 */
package com.evraren.player.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.evraren.player.R;
import com.evraren.player.client.Reporter;
import com.evraren.player.entity.ContentSubscribe;
import com.evraren.player.play.PlayerAction;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.DateUtils;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;

import java.util.Date;
import java.util.Random;

public class LiveCardHandler extends Thread{
    
    private static final String TAG = "LiveCardHandler";
    
    /**
     * Set to true when run() begins; start() reads it so super.start() is skipped once the loop is
     * running.
     */
    private boolean isRunning = false;
    private Context mContext;;
    
    public LiveCardHandler(Context context) {

        mContext  = context;
    
    }

    @Override
    public void run() {
        isRunning = true;
        // The loop has no exit. An InterruptedException only ends the current sleep early: it is
        // printed and the next pass starts.
        while(true) {

            try {
                ContentSubscribe sub = StorageModule.getInstance().getNearestContentSubscribe();
                if(sub != null) {

                    L.v(TAG, "sendContentSubscribe", " sub type : "+sub.getContentSubscribeType());
                    long currentTime = System.currentTimeMillis();
                    // A positive value means the subscription time has passed. For example, a time
                    // of 10:00:00 checked at 10:00:20 gives 20000, while a time still ahead gives
                    // a negative value.
                    long diffTime = currentTime - sub.getContentSubscribeTime();
                    switch(sub.getContentSubscribeType()) {
                        case 1:
                            long subTime = sub.getContentSubscribeTime();
                            boolean isToday = DateUtils.isToday(new Date(subTime));
                            // Type 1 is notified only on the subscription's own day, once its time
                            // is reached, and only in state 2. Sending sets state 3, so later
                            // passes skip it.
                            if(isToday && diffTime >= 0) {
                                if(sub.getContentSubscribeState() == 2) {
                                    L.v(TAG, "sendContentSubscribe", "non_live send notification ");
                                    sendLiveCardNotification(sub);
                                }
                            } else {
                                // Reached when the time is on another day, or today but still
                                // ahead. Only a past time (diffTime > 0) is deleted, so future
                                // entries are kept for later passes.
                                if(diffTime > 0) {
                                    L.v(TAG, "sendContentSubscribe", "remove deprecated non_live remove ");
                                    StorageModule.getInstance().deleteContentSubscribeById(sub.getContentSubscribeId());
                                    Thread.sleep(1000*30);
                                }
                            }
                            break;
                        default:
                            // Other types are notified within the first minute after their time;
                            // for example, diffTime 30000 sends. A diffTime past 60000, such as
                            // 90000, deletes the entry without notifying, and a negative value
                            // waits.
                            if(diffTime >= 0 && diffTime < 60000) {
                                sendLiveCardNotification(sub);
                            } else if(diffTime > 60000) {
                                StorageModule.getInstance().deleteContentSubscribeById(sub.getContentSubscribeId());
                                Thread.sleep(1000*30);
                            } 
                            break;
                            
                    }
                } else {
                    L.v(TAG, "sendContentSubscribe", " sub is null ");
                    // With nothing stored, the thread waits 30 s, plus the 3 s below, before it
                    // polls again.
                    Thread.sleep(1000*30);
                }
                // This 3 s pause follows every pass, including passes that already slept 30 s
                // after a deletion.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Posts a notification built from a custom layout for the subscription, with a broadcast
     * PendingIntent that carries its name, URL and a detail action. Afterwards it either updates
     * the stored entry (type 1) or deletes it, so the polling loop does not send the same entry
     * again.
     */
    private void sendLiveCardNotification(ContentSubscribe sub) {


        // The time shown is when the notification is posted, as HH:mm, not the subscription's
        // scheduled time.
        String time = FoneUtil.formatDate(new Date(System.currentTimeMillis()), "HH:mm");

        RemoteViews remoteViews = new RemoteViews(
                mContext.getPackageName(), R.layout.outside_notification_view);

        remoteViews.setTextViewText(R.id.notification_title_tv, sub.getContentSubscribeName());
        remoteViews.setTextViewText(R.id.notification_content_tv,
                String.format(mContext.getText(R.string.video_order_card_notify_text).toString(),
                        sub.getContentSubscribeName()));
        remoteViews.setTextViewText(R.id.notification_time, time);
         
        Intent notificationIntent = new Intent();

        // Type 1 and all other types send different "from" values with the intent.
        if(sub.getContentSubscribeType() == 1 ) {
            notificationIntent.putExtra("from", 60);
        } else {
            notificationIntent.putExtra("from", 53);
        }
        notificationIntent.putExtra("name", sub.getContentSubscribeName());
        notificationIntent.putExtra("vgdetail", sub.getContentSubscribeUrl());
        notificationIntent.putExtra("action", PlayerAction.DETAIL.name());

        // setPackage limits the broadcast to receivers inside this app's own package.
        notificationIntent.setAction("com.evraren.player.notification.book");
        notificationIntent.setPackage(mContext.getPackageName());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        // A random request code gives each notification its own PendingIntent. With
        // FLAG_UPDATE_CURRENT, reusing one code would overwrite the extras of an earlier pending
        // notification.
        int requestCode = new Random().nextInt(1000000000);
        L.i(TAG, "sendNotification",""+requestCode);
        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager nm= (NotificationManager)mContext.getSystemService(
        		Context.NOTIFICATION_SERVICE);
        // On API 10 and below, the Notification is built directly with auto-cancel and vibration
        // defaults. Newer versions use NotificationCompat.Builder with the sound default. Both
        // post under the subscription id, so a second post for the same id replaces the first.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
        	Notification notification =new Notification(R.drawable.icon,
        			String.format(mContext.getText(R.string.video_order_card_notify_text).toString(),
                        sub.getContentSubscribeName()), System.currentTimeMillis());
        	notification.flags |= Notification.FLAG_AUTO_CANCEL;
        	notification.defaults |= Notification.DEFAULT_VIBRATE;
        	notification.defaults |= 5;
        	notification.contentIntent = contentIntent;
        	notification.contentView = remoteViews;
        	nm.notify(sub.getContentSubscribeId(), notification);

        }else{
        	    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
                mBuilder.setSmallIcon(R.drawable.icon);
                mBuilder.setContentText(
                            String.format(mContext.getText(R.string.video_order_card_notify_text).toString(),
                                    sub.getContentSubscribeName()));
                mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                mBuilder.setAutoCancel(true);
                mBuilder.setContentIntent(contentIntent);
                mBuilder.setContent(remoteViews);
                nm.notify(sub.getContentSubscribeId(), mBuilder.getNotification());
        }
        

        // Type 1 entries stay in storage: state 3 no longer matches the state == 2 check in run().
        if(sub.getContentSubscribeType() == 1){
            // non-live subscriptions are kept and marked with state 3
            sub.setContentSubscribeState(3);
            int result = StorageModule.getInstance().updateContentSubscribe(sub);
            
            L.v(TAG, "sendLiveCardNotification", " result : "+result);
            // Keeps the text after the first '?'; with no '?', indexOf gives -1 and substring(0)
            // keeps the whole string. For example, "a?x=1&clid=42" gives clid "42". If several
            // clid pairs appear, the last one wins.
            String url = ""+sub.getContentSubscribeUrl();
            int index = url.indexOf("?");
            url = url.substring(index+1);
            String[] stringlist = url.split("&");
            String clid = "";
            for(String str : stringlist) {
                if(str.startsWith("clid=")) {
                    clid = str.substring(str.indexOf("=")+1);
                }
            }

            String videoid = "";
            // videoid is the part before the first '_': "123_4" gives "123", and an id without '_'
            // is used whole.
            String programId = ""+sub.getContentSubscribeProgramId();
            String[] resultList = programId.split("_");
            if(resultList.length >= 1) {
                videoid = resultList[0];
            }
            Reporter.reportEPG(clid, videoid, 9);
        } else {
            //delete the sub data
            StorageModule.getInstance().deleteContentSubscribeById(sub.getContentSubscribeId());
        }
        
        L.v(TAG, "节目单提醒完成"+System.currentTimeMillis());
    }
    
 
    @Override
    public synchronized void start() {
        if(!isRunning) {
            super.start();
        }
    }

}
