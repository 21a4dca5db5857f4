package com.evraren.player.util;

import java.util.LinkedList;

import android.app.Activity;

/**
 * The open activities, newest first: index 0 is the one on top.
 */
public class ActivityQueue {

	private static final LinkedList<Activity> sQueue = new LinkedList<Activity>();

	public static synchronized void pushActivity(Activity activity) {
		sQueue.remove(activity);
		sQueue.addFirst(activity);
	}

	public static synchronized void popActivity(Activity activity) {
		sQueue.remove(activity);
	}

	/** The activity on top, or null. */
	public static synchronized Activity pop() {
		return sQueue.isEmpty() ? null : sQueue.getFirst();
	}

	/** The activity at index (0 = top), or null. */
	public static synchronized Activity popIndex(int index) {
		if (index < 0 || index >= sQueue.size()) {
			return null;
		}
		return sQueue.get(index);
	}

	public static synchronized int getSize() {
		return sQueue.size();
	}

	public static synchronized void finishAllActivity() {
		LinkedList<Activity> all = new LinkedList<Activity>(sQueue);
		sQueue.clear();
		for (Activity activity : all) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
