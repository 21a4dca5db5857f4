/*
 * Ticks once a second while running, computing the seconds of play since
 * VideoPlayLogger.realStartTime and sending a stall record on each tick. Every 120 seconds of
 * play, if the logger is playing in a loggable mode, it also logs a caltime item and fires
 * onHeartBeat. startHeartbeat begins the message loop; stopHeartbeat clears the flag and the
 * pending messages.
 */
package com.valsaro.base.playlog;

import android.os.Handler;
import android.os.Message;

import com.valsaro.base.log.LogManager;
import com.valsaro.base.logsystem.Logger;
import com.valsaro.base.utils.FormatUtils;

/**
 * Process the heartbeat event
 */
class HeartbeatHandler extends Handler {

	final VideoPlayLogger flow;

	/**
	 * Read and written only through the synchronized accessors below.
	 */
	private boolean running = false;

	HeartbeatHandler(VideoPlayLogger playFlow) {
		flow = playFlow;
	}

	private synchronized void setRunning(boolean bool) {

		running = bool;
	}

	private synchronized boolean isRunning() {
		return running;
	}

	/**
	 * Start heartbeat 
	 */
	final void startHeartbeat() {
		// Ignored while already running, so repeated starts do not create a second chain of
		// messages.
		if (!isRunning()) {
			setRunning(true);
			LogManager.d("VideoPlayFlow", "startHeart");
			sendEmptyMessage(0);
		}
	}

	/**
	 * Stop heartbeat
	 */
	final void stopHeartbeat() {
		setRunning(false);
		removeCallbacksAndMessages(null);
	}

	private void sendHeartbeat() {
		long realStart = flow.realStartTime;
		// -1 means no real start yet and is treated as 0.
		if (realStart == -1) {
			realStart = 0;
		}

		// Compute play duration, and check if the heartbeat timer is up. If so, send caltime event
		int timecount = (int) (flow.toSeconds(flow.getPlayTagTracker().getTimestamp()) - realStart);
		// e.g. 240 s gives result 2 and rest 0, a caltime tick; 0 s gives result 0 and is a plain
		// heartbeat.
		int result = timecount / 120;
		int rest = timecount % 120;
		boolean sendFlag = false;
		if (result > 0 && rest == 0) {// caltime
			LogManager.d("VideoPlayFlow", "It's a heartbeating, duration:"
					+ timecount);
			// Send caltime
			if (flow.playLogItem != null
					&& flow.shouldLogForMode(flow.watchMode, true) && flow.state == VideoPlayLogger.PLAY_STATE_PLAYING) {
				flow.playLogItem.setMsg("caltime");
				flow.playLogItem.setPlayTime(FormatUtils.format(timecount));
				flow.playLogItem.setStartTime(FormatUtils.format(System
						.currentTimeMillis()));
				Logger.log(flow.playLogItem);
				if (flow.eventCallback != null) {
					flow.eventCallback.onHeartBeat(flow.videoInfo, timecount);
				}
				LogManager.d("VideoPlayFlow", "send caltime, msg:"+flow.playLogItem.getMsg());
				sendFlag = true;
			}
		} else {// heartbeat
			LogManager.d("VideoPlayFlow", "It's a heartbeat, duration:"
					+ timecount);
		}
		
		String msg = "videoStart";
		// Label priority: caltime, then the loading text while in the load state, then videoStart.
		if (flow.state == VideoPlayLogger.PLAY_STATE_LOAD) {
			msg = "开始加载...";
		}
		if (sendFlag) {
			msg = "caltime";
		}
		
		flow.sendCatonRecord(msg, timecount);

	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Once stopped, a message still delivered clears the queue instead of scheduling another
		// tick.
		if (!isRunning()) {
			removeCallbacksAndMessages(null);
		} else {
			// run check the next second
			sendEmptyMessageDelayed(0, 1000);
			sendHeartbeat();
		}
	}
};
