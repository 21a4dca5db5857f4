package com.letv.sdk.onehundredtv.video.play.utils;

public class LetvConstant {
	public static class Global {
		/** partner code the LeTV API knows this client by */
		public static final String PCODE = "YOUR_LETV_PCODE";
		public static final String VERSION = "5.1";
		public static final int VERSION_CODE = 51;
	}
}
