/*
 * Thread whose run does nothing, so it ends as soon as it starts.
 */
package com.evraren.player.service;

public class EventThread extends Thread {
	
	@Override
	public void run(){
	}
}
