package com.evraren.player.http;

/**
 * Receives the outcome of an HTTP request for url: its length, bytes and state.
 */
public interface OnHttpFinishListener {
	
	void onHttpFinish(String url, int fileLength, byte[] byteArray, int state);
	
}
