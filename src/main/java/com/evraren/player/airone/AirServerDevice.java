/*
 * Serializable record of one playback device, passed whole in broadcast extras. Alongside its
 * address it holds per-device playback state, which copyTo carries onto a fresh report of the same
 * device.
 */
package com.evraren.player.airone;

import java.io.Serializable;

public class AirServerDevice implements Serializable
{
	private static final long serialVersionUID = 130322L;
	public String server_name;
	public String server_ip_addr;
	public int server_port;
	public String server_uid;
	public int proto;
	public int media_index = -1;
	public boolean checked;
	public int player_state = -1;
	public int error_times = 0;
	public boolean logined;
	public int seek_pos;
	@Override
	public String toString() {
		return "proto:"+proto+" server_name:"+server_name + " server_ip_addr:"+server_ip_addr +" server_port:"+server_port+" server_uid:"+server_uid;
	}
	
	public void copyTo(AirServerDevice dev){
		dev.media_index = media_index;
		dev.player_state = player_state;
		dev.checked = checked;
		dev.logined = logined;
	}
	
	/**
	 * True when no seek is pending (seek_pos 0) or pos lies beyond the tolerance. With proto 0 and
	 * seek_pos 30000, pos 36000 gives 6000 > 5000, so true; pos 33000 gives false.
	 */
	public boolean isSeekingIn(int pos){
		if(seek_pos != 0){
			// airplay positions are in milliseconds, others in seconds
			if(this.proto == 0){
				return Math.abs(seek_pos-pos) > (seekTolerance * 1000);
			}else{
				return Math.abs(seek_pos-pos) > seekTolerance;
			}
		}
		return true;
	}
	/**
	 * Shared by all devices, and scaled by 1000 for protocol 0.
	 */
	static int seekTolerance = 5;
}
