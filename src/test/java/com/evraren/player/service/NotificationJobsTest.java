package com.evraren.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.evraren.player.activity.personal.AccountTest;
import com.evraren.player.activity.personal.HaveBuyVideoActivity;
import com.evraren.player.client.QntRst;
import com.evraren.player.client.Request;
import com.evraren.player.entity.ContentSubscribe;
import com.evraren.player.entity.NotificationBean;
import com.evraren.player.storage.StorageModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static final String QNT = "<rsp><result>0</result><host>http://v.media.example/vi</host><cnts>"
            + "<cnt id=\"501_1\" name=\"New episode\" desc=\"Episode 2 is online\" utp=\"1\" url=\"[host]/player/vgdetail?cid=501\"/>"
            + "<cnt id=\"502_1\" name=\"Bought\" desc=\"Your film is ready\" utp=\"11\"/>"
            + "</cnts></rsp>";

    @Test
    public void alarmRestartsNotificationServiceAndItself() {
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.clearStartedServices();
        app.sendBroadcast(new Intent("com.evraren.notifyservice").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowApp.getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(am).getNextScheduledAlarm());
    }

    @Test
    public void bootStartsFoneService() {
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.clearStartedServices();
        new BootBroadcast().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(FoneService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void qntReplyPostsEachNewNotificationOnceWithItsJump() throws Exception {
        QntRst rst = Request.getInstance().parse(QntRst.class, QNT);
        NotificationHandler.sendNotifications(app, rst);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationHandler.sendNotifications(app, rst);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(2, posted.size());
        assertNotNull(StorageModule.getInstance().getNotificationByServerId("501_1"));
        Intent bought = null;
        for (Notification n : posted) {
            Intent click = shadowOf(n.contentIntent).getSavedIntent();
            if (NotificationReceiver.NOTIFICATION_PAYEDVIDEO.equals(click.getAction())) {
                bought = click;
            } else {
                assertEquals(NotificationReceiver.NOTIFICATION_DETAIL, click.getAction());
            }
        }
        // A click on the bought-video notice opens the bought videos.
        app.sendBroadcast(bought);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HaveBuyVideoActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void clickGoesWhereTheListPageWouldJump() {
        int[] types = {0, 2, 3, 4, 7, 8, 9, 10};
        String[] actions = {NotificationReceiver.NOTIFICATION_FULLSCREEN, NotificationReceiver.NOTIFICATION_NOTIFICATIONVIEW,
                NotificationReceiver.NOTIFICATION_WAP, NotificationReceiver.NOTIFICATION_DOWNLOADSOFT,
                NotificationReceiver.NOTIFICATION_PROGRAM, NotificationReceiver.NOTIFICATION_WEB,
                NotificationReceiver.NOTIFICATION_FEEDBACK, NotificationReceiver.NOTIFICATION_NOTIFICATIONVIEW};
        for (int i = 0; i < types.length; i++) {
            NotificationBean bean = new NotificationBean();
            bean.setNotificationExternalType(types[i]);
            assertEquals("type " + types[i], actions[i], NotificationHandler.getClickAction(bean));
        }
    }

    @Test
    public void bookedProgrammeIsAnnouncedWhenDue() throws Exception {
        ContentSubscribe sub = new ContentSubscribe();
        sub.setContentSubscribeName("Evening news");
        sub.setContentSubscribeType(0);
        sub.setContentSubscribeTime(System.currentTimeMillis() - 5000);
        sub.setContentSubscribeUrl("[host]/player/vgdetail?cid=7");
        sub.setContentSubscribeProgramId("7_20260101");
        StorageModule.getInstance().addContentSubscribe(sub);

        LiveCardHandler handler = new LiveCardHandler(app);
        handler.setDaemon(true);
        handler.start();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 50 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(100);
        }
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("com.evraren.player.notification.book",
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getAction());
        // The booking is deleted just after the notice shows.
        AccountTest.waitFor(() -> StorageModule.getInstance().getContentSubscribeList().isEmpty());
    }
}
