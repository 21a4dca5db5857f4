/*
 * Bridges DLNA render callbacks to the FoneTv player activity and defines the intent extra keys
 * and render type codes used by the launch paths of both bridges. play and login either post a
 * message to the running FoneTv instance or launch it with the same data as extras. All other
 * controls go through call, which forwards a DLNA operation code and returns 0 when no instance
 * exists. Times pass to and from the player as milliseconds and to and from the caller as HH:MM:SS
 * strings, converted by seek and getFormatTime.
 */
package com.evraren.player.service;

import android.content.Context;
import android.content.Intent;

import com.evraren.player.FoneTv;
import com.evraren.player.bean.MediaInfo;
import com.evraren.player.bean.RemoteUserInfo;
import com.evraren.player.message.Event;
import com.evraren.player.util.L;

import dlna.CDLNAMediaRenderInterface;

public class RenderPlayerIface implements CDLNAMediaRenderInterface {
	/**
	 * Context used to launch FoneTv when no instance is running; it must be set before play or
	 * login need that path.
	 */
	public static Context m_context = null;
	static public String ACTION_ARG_VALUE = "PLAYVALUE";
	static public String ACTION_ARG_VALUEPOSLONG = "PLAYPOSVALUELONG";
	static public String ACTION_ARG_VALUEPOSFLOAT = "PLAYPOSVALUEFLOAT";
	static public String ACTION_ARG_VALUETYPE = "PLAYTYPEVALUE";
	static public String ACTION_ARG_VALUETITLE = "PLAYTITLEVALUE";
	static public String ACTION_ARG_VALUEICON = "PLAYICONVALUE";
	/**
	 * Static, so it is shared by all instances; play sets it and stop clears it.
	 */
	public static String mCurrentURI = null;
	/**
	 * Render source codes stored in MediaInfo.type and in the ACTION_ARG_VALUETYPE extra.
	 */
	public static int TYPE_RENDER_DLNA = 0;
	public static int TYPE_RENDER_AIRPLAY = 1;
	public static int TYPE_RENDER_HTTPFILE = 2;
	public static int TYPE_RENDER_LOCALFILE = 3;
	
	static public String ACTION_ARG_REMOTELOGIN_SID = "REMOTELOGINSID";
	static public String ACTION_ARG_REMOTELOGIN_NICKNAME = "REMOTELOGINNICKNAME";
	static public String ACTION_ARG_REMOTELOGIN_ICON = "REMOTELOGINICON";
	
	public void init() {

	}

	public String getCurrentURI() {
		return mCurrentURI;
	}

	@Override
	public boolean playaudio(String playurl, String playtile, String playicon,
			long startpos) {
		// Audio and picture requests are declined by returning false without acting.
		return false;
	}

	@Override
	public boolean playpic(String playurl, String playtitle) {
		return false;
	}

	@Override
	public boolean play(String playurl,String playtile,String playicon,long startpos) {
		mCurrentURI = playurl;
		if (FoneTv.mInstance != null) {
			L.i("fonetv instance is not null ");
			MediaInfo info = new MediaInfo();
			info.url = playurl;
			info.long_pos = startpos;
			info.sPlayTitle = playtile;
			info.sPlayIcon = playicon;
			info.type = TYPE_RENDER_DLNA;
			FoneTv.mInstance.sendHandlerMessage(Event.REQ_PLAY, info);
		} else {
			L.i("fonetv instance start");
			Intent intent = new Intent();
			intent.setClass(m_context, FoneTv.class);
			intent.putExtra(RenderPlayerIface.ACTION_ARG_VALUE, playurl);
			intent.putExtra(RenderPlayerIface.ACTION_ARG_VALUEPOSLONG,startpos);
			intent.putExtra(RenderPlayerIface.ACTION_ARG_VALUETITLE,playtile);
			intent.putExtra(RenderPlayerIface.ACTION_ARG_VALUEICON,playicon);
			intent.putExtra(RenderPlayerIface.ACTION_ARG_VALUETYPE,
					RenderPlayerIface.TYPE_RENDER_DLNA);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			m_context.startActivity(intent);

		}

		return true;
	}

	public boolean playorpause(boolean bpaused) {
		return call(DLNA.dlna_render_playorpause, bpaused ? "1" : "0") == 0;
	}

	public boolean seek(String seekstring) {
		// Accepts any number of colon parts, e.g. "01:02:03.5": 3.5 is not an int, so the float
		// branch truncates it to 3, then 2*60 and 1*3600 give 3723 seconds, sent as "3723000" ms.
		// A part that parses as neither int nor float throws NumberFormatException out of the
		// method.
		String time[] = seekstring.split(":");
		int second = 0;
		int unit = 1;// walks right to left: seconds, then minutes, then hours
		for (int i = time.length - 1; i > -1; i--) {
			try {
				L.i("dlna seek int pos:"+time[i]);
				second += Integer.parseInt(time[i]) * unit;
			} catch (NumberFormatException e) {
				L.i("dlna seek float pos:"+time[i]);
				// The cast applies to the parsed float before the multiplication, so each part's
				// fraction is dropped.
				second += (int) Float.parseFloat(time[i]) * unit;
			}

			unit *= 60;
		}
		L.i("dlna seek final int pos:"+String.valueOf(second * 1000));
		return (call(DLNA.dlna_render_seek, String.valueOf(second * 1000)) == 0);

	}

	public boolean stop() {
		mCurrentURI = null;
		return (call(DLNA.dlna_render_stop, null) == 0);
	}

	/**
	 * Synchronized on the instance; returning 0 when no instance exists makes the boolean wrappers
	 * report success.
	 */
	public synchronized int call(DLNA type, String arg) {
		int ret = 0;
		if (FoneTv.mInstance != null) {
			ret = FoneTv.mInstance.toExecRenderOP(type, arg);
		}
		return ret;
	}

	public int getPlayState() {
		return call(DLNA.dlna_render_getPlayState, null);
	}

	public int getPlayVolume() {
		return call(DLNA.dlna_render_getPlayVolume, null);
	}

	public boolean setPlayVolume(int nVolume) {
		return (call(DLNA.dlna_render_setPlayVolume, String.valueOf(nVolume)) == 0);
	}

	public String getvideoduration() {
		int ms = call(DLNA.dlna_render_getvideoduration, null);

		// Milliseconds are truncated to whole seconds before formatting.
		return getFormatTime(ms / 1000);
	}

	public String getplaycurtime() {
		int ms = call(DLNA.dlna_render_getplaycurtime, null);
		return getFormatTime(ms / 1000);
	}

	/**
	 * E.g. 3723 gives min 62, hour 1, then min 2 and sec 3, so "01:02:03"; hours are not wrapped,
	 * so 100 hours prints as "100:00:00".
	 */
	private String getFormatTime(int second) {

		int min = second / 60;

		int hour = min / 60;

		min = min % 60;

		int sec = second % 60;

		return String.format("%1$02d:%2$02d:%3$02d", hour, min, sec);

	}

	/**
	 * Operation codes passed to toExecRenderOP by both bridges.
	 */
	public static enum DLNA {
		dlna_render_getPlayState, dlna_render_getPlayVolume, dlna_render_getplaycurtime, dlna_render_getvideoduration, dlna_render_init, dlna_render_play, dlna_render_playorpause, dlna_render_seek, dlna_render_setPlayVolume, dlna_render_stop,dlna_render_setTitle,dlna_render_setIcon,dlna_on_open_success,dlna_on_open_error
	}
	
	/**
	 * The sid is always put on the launch intent, while the nickname and icon extras are left out
	 * when null; returns true in both branches.
	 */
	public boolean login(String sid, String nickname, String iconurl){
		if(FoneTv.mInstance != null){
			L.i("fonetv instance is not null to login from remote:sid:"+sid+" nickname:"+nickname+" icon:"+iconurl);
			RemoteUserInfo info = new RemoteUserInfo();
			info.mSid = sid;
			info.mNickName = nickname;
			info.mIconUrl = iconurl;
			FoneTv.mInstance.sendHandlerMessage(Event.REQ_REMOTE_LOGIN, info);
		}
		else{
			L.i("fonetv instance start for remote login");
			Intent intent = new Intent();
			intent.setClass(m_context, FoneTv.class);
			intent.putExtra(RenderPlayerIface.ACTION_ARG_REMOTELOGIN_SID, sid);
			if(nickname != null){
				intent.putExtra(RenderPlayerIface.ACTION_ARG_REMOTELOGIN_NICKNAME,nickname);
			}
			if(iconurl != null){
				intent.putExtra(RenderPlayerIface.ACTION_ARG_REMOTELOGIN_ICON,iconurl);
			}

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			m_context.startActivity(intent);

		}

		return true;
	}

}
