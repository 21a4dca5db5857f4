package com.evraren.player.http;

/**
 * Receives the outcome of the HTTP request run under endTime: response code, bytes and length.
 */
public interface OnHttpFinishListener {
	
	void onHttpFinish(String endTime, int responseCode, byte[] data, int dataLength);
	
}
