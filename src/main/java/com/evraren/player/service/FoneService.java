package com.evraren.player.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evraren.player.FoneTv;
import com.evraren.player.message.Event;
import com.evraren.player.util.L;
import com.valsaro.base.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The TV program's background service (started by FoneTv and at boot): it is the context the
 * DLNA and AirPlay render callbacks start FoneTv from, and downloads an upgrade package (type 3,
 * "url") and hands it to FoneTv to install.
 */
public class FoneService extends Service {
	private static final String TAG = "FoneService";
	public static final int TYPE_LOAD_APK = 3;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		RenderPlayerIface.m_context = this;
		AirPlayRenderPlayerIface.m_context = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getIntExtra("type", 0) == TYPE_LOAD_APK) {
			final String url = intent.getStringExtra("url");
			if (url != null) {
				new Thread("FoneService.loadAPK") {
					public void run() {
						String path = download(url);
						if (path != null)
							FoneTv.sendMessage(Event.REQ_UPGRADE, path);
					}
				}.start();
			}
		}
		return START_STICKY;
	}

	/** Saves url to the cache folder; the file's path, or null on failure. */
	String download(String url) {
		File file = new File(getCacheDir(), "upgrade.apk");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			L.e(TAG, "download", e);
			return null;
		} finally {
			IoUtils.close(out);
			IoUtils.close(in);
			if (conn != null)
				conn.disconnect();
		}
	}
}
