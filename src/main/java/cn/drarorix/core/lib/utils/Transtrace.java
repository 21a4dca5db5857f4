package cn.drarorix.core.lib.utils;

import android.content.Context;
import android.os.SystemClock;

/**
 * Traces the server's life time in the log: startMonitor marks the start, close logs how long it
 * ran.
 */
public class Transtrace {

	private final Context context;
	private long startTime;

	public Transtrace(Context context) {
		this.context = context;
	}

	public void startMonitor() {
		startTime = SystemClock.uptimeMillis();
		L.i("Transtrace", "startMonitor", context.getPackageName());
	}

	public void close() {
		if (startTime != 0) {
			L.i("Transtrace", "close", "ran " + (SystemClock.uptimeMillis() - startTime) + " ms");
			startTime = 0;
		}
	}
}
