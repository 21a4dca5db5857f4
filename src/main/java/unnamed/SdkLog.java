/*
 * Static helpers that write to the Android log under one tag, and write nothing until
 * setEnabled(true) is called. The info, debug and error methods split non-empty messages into
 * pieces of 2048 characters, so long texts such as server responses go out in several entries.
 */
package unnamed;

import android.util.Log;

public class SdkLog {
	private static String tag = "MarketUpdateSDK";
	private static boolean enabled = false;
	private static long lastLogTime = 0;
	private static Object lock = new Object();
	
	public static void logInfo(String message){
		if(enabled){
			if(message != null && message.length() > 0){
				int start = 0;
				int end = 0;
				// Worked example: a 5000-character message logs 0–2048 and 2048–4096 in the loop,
				// then the remaining 904 characters after it. A message of 2048 characters or
				// fewer goes out in one call.
				while ((end = start + 2048) < message.length()) {
					Log.i(tag, message.substring(start, end));
					start = end;
				}

				Log.i(tag, message.substring(start, message.length()));
			}else{
				Log.i(tag, message);
			}
		}
	}
	
	public static void logDebug(String message){
		if(enabled){
			if(message != null && message.length() > 0){
				int start = 0;
				int end = 0;
				while ((end = start + 2048) < message.length()) {
					Log.d(tag, message.substring(start, end));
					start = end;
				}

				Log.d(tag, message.substring(start, message.length()));
			}else{
				Log.d(tag, message);
			}
		}
	}
	
	public static void logError(String message) {
		if(enabled){
			if(message != null && message.length() > 0){
				int start = 0;
				int end = 0;
				while ((end = start + 2048) < message.length()) {
					Log.e(tag, message.substring(start, end));
					start = end;
				}

				Log.e(tag, message.substring(start, message.length()));
			}else{
				Log.e(tag, message);
			}
		}
	}
	
	public static void logException(Throwable e){
		if(enabled){
			// The message is empty, so the throwable and its stack trace carry all the detail.
			Log.e(tag,"", e);
		}
	}

	public static void setEnabled(boolean enabled){
		SdkLog.enabled = enabled;
	}
}
