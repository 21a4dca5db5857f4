/*
 * A lazily created singleton turns render operations into RenderCommand values and sends each one,
 * with an optional string argument, through the private call method, which returns an int. The
 * time getters format that int from milliseconds as HH:MM:SS. seek parses HH:MM:SS text back into
 * milliseconds. stop and play post their command to the main looper and return true before it
 * runs. FDLNAPlay.open calls the two open callbacks from its worker thread.
 */
package com.evraren.player.airone;

import android.os.Handler;
import android.os.Looper;

import com.evraren.player.util.L;

public class FDLNARender {

	/**
	 * Created by the first getInstance call and then reused.
	 */
	static FDLNARender instance;

	private FDLNARender() {

	}

	public static FDLNARender getInstance() {
		if (instance == null)
			instance = new FDLNARender();
		return instance;
	}

	/**
	 * One value per operation; each public method passes exactly one of these to call.
	 */
	public enum RenderCommand {
		dlna_render_getPlayState,
		dlna_render_getPlayVolume,
		dlna_render_getplaycurtime,
		dlna_render_getvideoduration,
		dlna_render_init,
		dlna_render_play,
		dlna_render_playorpause,
		dlna_render_seek,
		dlna_render_setPlayVolume,
		dlna_render_stop,
		dlna_render_setTitle, 
		dlna_render_setIcon, 
		dlna_on_open_success, 
		dlna_on_open_error, 
	}

	/**
	 * Every command goes through here, and as written it returns 0 for any type and value.
	 */
	private int call(RenderCommand type, final String value) {
		return 0;
	}

	public int getPlayState() {
		return call(RenderCommand.dlna_render_getPlayState, null);
	}

	/**
	 * 返回格式是00:00:00的当前播放时间
	 * 
	 * @return 返回格式是00:00:00的当前播放时间
	 */
	public String getplaycurtime() {
		int last = call(RenderCommand.dlna_render_getplaycurtime, null);
		// Integer division drops milliseconds: 3725000 gives 3725 seconds, then "01:02:05".
		return getFormatTime(last / 1000);
	}

	/**
	 * 返回格式是00:00:00的视频播放时间
	 * 
	 * @return 返回格式是00:00:00的视频播放时间
	 */
	public String getvideoduration() {
		int second = call(RenderCommand.dlna_render_getvideoduration, null);
		String str = getFormatTime(second / 1000);
		L.v("airone","dlna_render_getvideoduration second:", second);
		L.v("airone","dlna_render_getvideoduration str:", str);
		return str;
	}

	public void init() {
		call(RenderCommand.dlna_render_init, null);
		return;
	}

	public boolean playorpause(final boolean play) {
		// The flag travels as "1" or "0"; success means call returned exactly 1.
		int r = call(RenderCommand.dlna_render_playorpause, play ? "1" : "0");
		return r == 1 ? true : false;
	}

	public boolean seek(String time) {
		// Fields are read from the right, each weighted by a further factor of 60: "1:02:05" gives
		// 5 + 2*60 + 1*3600 = 3725 s, sent as "3725000". "90" alone gives 90 s. Any non-numeric
		// field, including an empty string, throws NumberFormatException.
		String[] sp_time = time.split(":");
		int mul = 1;
		int second = 0;
		for (int i = sp_time.length - 1; i > -1; i--) {
			int offset = Integer.parseInt(sp_time[i]);
			second = second + (offset * mul);
			mul = mul * 60;
		}
		int r = call(RenderCommand.dlna_render_seek, String.valueOf(second * 1000));
		return r == 1 ? true : false;
	}

	public boolean stop() {
		// The stop command runs later on the main thread, so true means only that it was queued.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				call(RenderCommand.dlna_render_stop, null);
			}
		});
		return true;
	}

	/**
	 * Hours are not wrapped: 90000 seconds gives "25:00:00".
	 */
	private String getFormatTime(int seconds) {
		int second = seconds;
		second = second % 60;
		int min_last = seconds / 60;
		int min = min_last % 60;
		int hour = min_last / 60;
		return String.format("%1$02d:%2$02d:%3$02d", hour, min, second);
	}

	public boolean play(final String url, final String artist, final String icon,
			long position) {
		// Title and icon are sent on the caller's thread, while the play command is queued for the
		// main looper.
		call(RenderCommand.dlna_render_setTitle, artist);
		call(RenderCommand.dlna_render_setIcon, icon);
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				call(RenderCommand.dlna_render_play, url);
			}
		});
		return true;
	}
	
	/**
	 * Called from FDLNAPlay.open's worker thread, with the uuid of the device that opened.
	 */
	public void dlna_on_open_success(String uuid) {
		call(RenderCommand.dlna_on_open_success, uuid);
		return;
	}
	
	public void dlna_on_open_error(String uuid) {
		call(RenderCommand.dlna_on_open_error, uuid);
		return;
	}

	public boolean playaudio(String url, String artist, String icon,
			long position) {
		return false;
	}

	public String getCurrentURI() {
		return null;
	}
	
	public boolean playpic(String paramString1, String paramString2) {
		return false;
	}
}
