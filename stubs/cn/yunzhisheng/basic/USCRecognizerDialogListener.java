/*
 * Stand-in for the Yunzhisheng voice input SDK (cn.yunzhisheng), which can't be had:
 * what a recognition session reports to its caller.
 */
package cn.yunzhisheng.basic;

import cn.yunzhisheng.common.USCError;

public interface USCRecognizerDialogListener {

	void onResult(String result, boolean isLast);

	void onEnd(USCError error);
}
