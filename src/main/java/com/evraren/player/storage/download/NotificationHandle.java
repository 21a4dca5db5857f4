package com.evraren.player.storage.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.evraren.player.R;
import com.evraren.player.entity.Download;

import java.io.File;

/**
 * Shows an application download in the notification bar: its progress while it runs (when it
 * asks for a running notification), its end (installing the package when it asks to, and a
 * notification that installs it on touch when it asks for one), or its failure (a toast with the
 * reason when it asks for one).
 */
public class NotificationHandle {

	private static final String CHANNEL_ID = "download";

	private static NotificationHandle sInstance;

	private static Context sContext;

	private NotificationManager mNotificationManager;

	private NotificationHandle() {
		if (sContext != null) {
			mNotificationManager = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= 26) {
				mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						sContext.getString(R.string.download),
						NotificationManager.IMPORTANCE_LOW));
			}
		}
	}

	public static void init(Context context) {
		sContext = context.getApplicationContext();
		if (sInstance == null || sInstance.mNotificationManager == null) {
			sInstance = new NotificationHandle();
		}
	}

	public static NotificationHandle getInstance() {
		if (sInstance == null) {
			sInstance = new NotificationHandle();
		}
		return sInstance;
	}

	public void showNotification(Download download) {
		if (mNotificationManager == null) {
			return;
		}
		int id = download.getDownloadNotificationId();
		switch (download.getDownloadStateType()) {
		case 1:
		case 3:
			if (download.getDownloadIsShowRunningNotification()) {
				Notification.Builder builder = newBuilder(download)
						.setSmallIcon(android.R.drawable.stat_sys_download)
						.setContentText(download.getDownloadPercentNum() + "%")
						.setProgress(100, download.getDownloadPercentNum(), false)
						.setOngoing(true);
				mNotificationManager.notify(id, builder.build());
			}
			break;
		case 4:
			mNotificationManager.cancel(id);
			if (download.getDownloadIsInstall()) {
				installApp(download.getDownloadStoragePath());
			}
			if (download.getDownloadIsShowFinishNotification()) {
				Notification.Builder builder = newBuilder(download)
						.setSmallIcon(android.R.drawable.stat_sys_download_done)
						.setContentText(sContext.getString(R.string.update_finish_install))
						.setContentIntent(PendingIntent.getActivity(sContext, id,
								getInstallIntent(download.getDownloadStoragePath()),
								PendingIntent.FLAG_IMMUTABLE))
						.setAutoCancel(true);
				mNotificationManager.notify(id, builder.build());
			}
			break;
		case 5:
			mNotificationManager.cancel(id);
			if (download.getDownloadIsErrorToast()) {
				Toast.makeText(sContext, download.getDownloadErrorMessage(), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/** Opens the package installer on the downloaded package. */
	public void installApp(String filePath) {
		sContext.startActivity(getInstallIntent(filePath));
	}

	private Notification.Builder newBuilder(Download download) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(sContext, CHANNEL_ID)
				: new Notification.Builder(sContext);
		return builder.setContentTitle(download.getDownloadFileName());
	}

	private static Intent getInstallIntent(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
