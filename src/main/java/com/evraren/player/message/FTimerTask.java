/*
 * Runs IExec callbacks on one shared java.util.Timer thread and keeps at most one scheduled task
 * per Event in a Hashtable. Starting an event again cancels its earlier task first, so the newest
 * call wins. cancel and cancelAll stop tasks and remove them from the map.
 */
package com.evraren.player.message;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 封装时间任务类，可设置周期变量
 */
public class FTimerTask {
	static Timer timer = new Timer();
	static Hashtable<Event, TimerTask> timers = new Hashtable<Event, TimerTask>();

	/**
	 * Runs exec once, after delay ms, passing null; the map entry stays after the task fires until
	 * it is replaced or cancelled.
	 */
	public static void start(final Event event, int delay, final IExec exec) {
		if (timers.containsKey(event)) {
			TimerTask task = timers.get(event);
			task.cancel();
			timer.purge();
		}
		TimerTask task = new TimerTask() {
			public void run() {
				exec.todo(null);
			}
		};
		timers.put(event, task);
		timer.schedule(task, delay);
	}

	/**
	 * Repeats every period ms, and the first run also waits period ms rather than starting at
	 * once.
	 */
	public static void start(final Event event, final IExec exec, int period) {
		if (timers.containsKey(event)) {
			TimerTask task = timers.get(event);
			task.cancel();
			timer.purge();
		}
		TimerTask task = new TimerTask() {
			public void run() {
				exec.todo(null);
			}
		};
		timers.put(event, task);
		timer.schedule(task, period, period);
	}

	public static void cancel(Event event) {
		if (timers.containsKey(event)) {
			TimerTask task = timers.get(event);
			task.cancel();
			timer.purge();
			timers.remove(event);
		}
	}
	
	public static void cancelAll(){
		for(Event e : timers.keySet()){
			if(timers.containsKey(e)){
				TimerTask task = timers.get(e);
				task.cancel();
				timer.purge();
			}
		}
		timers.clear();
	}
}
