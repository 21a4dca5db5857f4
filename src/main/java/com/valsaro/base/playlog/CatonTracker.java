/*
 * Collects buffering events for one play session and writes play-quality log items through
 * VideoPlayLogger. start enables it; while active, an event that isBurstWith the current one
 * raises bufferNum and takes the newer code, otherwise the current event is reported unless
 * isCaton and then replaced. stop reports any pending event and resets the counters.
 */
package com.valsaro.base.playlog;

import com.valsaro.base.log.LogManager;
import com.valsaro.base.logsystem.Logger;
import com.valsaro.base.logsystem.bean.PlayQualityLogItem;
import com.valsaro.base.utils.FormatUtils;

class CatonTracker {

	public int bufferNum; // 缓冲次数
	public int catonCount; // 卡的次数

	private boolean active;     

	BufferEvent currentEvent; // 新增的缓冲
 

	final VideoPlayLogger playLogger;

	CatonTracker(VideoPlayLogger logger) {
		playLogger = logger;
		bufferNum = 1;
		catonCount = 0;
		active = false;
	}

	final void start() {
		currentEvent = null;
		bufferNum = 1;
		catonCount = 0;
		active = true;
		// Each new buffer event copies this flag, so it starts cleared for every session.
		playLogger.setBufferComplete(false);
	}

  

	final void onBuffering(String params, String code) {

		// Events before start or after stop are dropped.
		if (!active) {
			return;
		}

		BufferEvent newBuffer = new BufferEvent(playLogger);
		newBuffer.params = params;
		newBuffer.code = code;
		newBuffer.bufferComplete = playLogger.isBufferComplete();
		if (currentEvent == null) {
			currentEvent = newBuffer;
		} else {
			boolean isBurstCaton = currentEvent.isBurstWith(newBuffer);
			if (isBurstCaton) {// 短时间内的卡
				bufferNum++;
				currentEvent.code = newBuffer.code;
				LogManager.d("VideoPlayFlow", "mBufferNum:" + bufferNum);
			} else {
				if (!currentEvent.isCaton()) {// 上次事件不是卡顿，单独上报
					report(currentEvent.params, currentEvent.code, "0", false);
				}
				currentEvent = newBuffer; // 记录当前的事件
			}
		}
	}

	final void report(String params, String code, String duration,
			boolean isCaton) {

		PlayQualityLogItem item = playLogger.buildPlayQualityItem(params, code,
				bufferNum, duration);

		if (isCaton) {
			// The first caton report of a session gets code 6 and each later one code 4:
			// catonCount 0 becomes 1 and gives 6, then 2 gives 4.
			item.setCode(++catonCount == 1 ? "6" : "4");
		}
		item.setCatonTime(FormatUtils.valueOf(isCaton ? catonCount : 0));
		Logger.log(item);

		bufferNum = 1;

	}

	final boolean stop() {
		boolean isCaton = false;
		if(currentEvent != null) {
		   report(currentEvent.params, currentEvent.code, "0", currentEvent.isCaton());
		   // True whenever an event was pending, whether or not it was a caton.
		   isCaton = true;
		}
		bufferNum = 1;
		catonCount = 0;
		active = false;
		
		currentEvent = null;
		playLogger.setBufferComplete(false);

		return isCaton;
	}
}
