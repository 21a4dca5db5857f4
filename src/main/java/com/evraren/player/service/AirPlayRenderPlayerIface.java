/*
 * Bridges AirPlay render callbacks to the FoneTv player activity. Starting playback goes through
 * play, which either posts a REQ_PLAY message to the running activity or launches it with the URL
 * and start position as intent extras. Every other control call goes through call, which forwards
 * a DLNA operation code to FoneTv.toExecRenderOP. State lives in static fields shared by all
 * instances: the current URI, a stopped flag that short-circuits getPlayState, the launch context
 * and the last picture from playpic.
 */
package com.evraren.player.service;

import airplay.CAIRPLAYMediaRenderInterface;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.evraren.player.FoneTv;
import com.evraren.player.bean.MediaInfo;
import com.evraren.player.message.Event;
import com.evraren.player.service.RenderPlayerIface.DLNA;
import com.evraren.player.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AirPlayRenderPlayerIface implements CAIRPLAYMediaRenderInterface {
	
	private final static String TAG = "AirPlayRenderPlayerIface";

	/**
	 * Must be set before play or playpic runs without a live FoneTv instance, because it is used
	 * to start the activity.
	 */
	public static Context m_context = null;
	public static String mCurrentURI = null;
	/**
	 * Set by stop and cleared by play; while true, getPlayState returns the stopped code without
	 * querying the player.
	 */
	public static boolean mStoped = false;
	/**
	 * Carries the picture to the activity, since the launch intent only holds a marker extra and
	 * not the bitmap.
	 */
	public static Bitmap g_playBitmap = null;
	
	@Override
	public void init(){
		
	}

	@Override
	public String getCurrentURI() {
		L.i(TAG, "getCurrentURI()...");
		return mCurrentURI;
	}

	@Override
	public int getPlayState() {
		L.i(TAG, "getPlayState()...");
		if(mStoped){
			return 4;//stoped
		}
		return call(DLNA.dlna_render_getPlayState, null);
	}

	@Override
	public int getPlayVolume() {
		L.i(TAG, "getPlayVolume()...");
		return call(DLNA.dlna_render_getPlayVolume, null);
	}

	@Override
	public int getplaycurtime() {
		int pos = call(DLNA.dlna_render_getplaycurtime, null);
		L.i(TAG, "getplaycurtime()...pos="+pos);
		// The player reports milliseconds; integer division truncates to whole seconds, e.g. 65432
		// ms gives 65.
		return pos/1000;
	}

	@Override
	public int getvideoduration() {
		int duration = call(DLNA.dlna_render_getvideoduration, null);
		L.i(TAG, "getvideoduration()...duration="+duration);
		return duration/1000;
	}

	@Override
	public boolean play(String playurl, String playtile, String playicon,
			float startpos) {
		mCurrentURI = playurl;
		mStoped = false;
		L.e(TAG, "play()...mCurrentURI="+mCurrentURI+"--startpos="+startpos+"--playtile="+playtile+"--playicon="+playicon);
		// A running activity gets the request as a handler message; otherwise the activity is
		// launched and receives the same data as extras.
		if(FoneTv.mInstance != null){
			MediaInfo info = new MediaInfo();
			info.url = playurl;
			info.float_pos = startpos;
			info.type = RenderPlayerIface.TYPE_RENDER_AIRPLAY;
			FoneTv.mInstance.sendHandlerMessage(Event.REQ_PLAY, info);
		}
		else{
			Intent intent = new Intent();
			intent.setClass(m_context, FoneTv.class);
			intent.putExtra(RenderPlayerIface.ACTION_ARG_VALUE,
					playurl);
			intent.putExtra(RenderPlayerIface.ACTION_ARG_VALUEPOSFLOAT,startpos);
			intent.putExtra(RenderPlayerIface.ACTION_ARG_VALUETYPE,
					RenderPlayerIface.TYPE_RENDER_AIRPLAY);

			// Needed because m_context need not be an Activity, and Android only lets a
			// non-Activity context start an activity in a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			m_context.startActivity(intent);
		}
		return true;
	}

	@Override
	public boolean playorpause(boolean bpaused) {
		L.i(TAG, "playorpause()...bpaused="+bpaused);
		// The player returns 0 on success; call also returns 0 when no FoneTv instance exists, so
		// that case reports true.
		return (call(DLNA.dlna_render_playorpause, bpaused?"1":"0") == 0);
	}
	
	@Override
	public boolean playpic(Bitmap bmp){
		L.i(TAG, "playpic()...bitmap="+bmp);
		boolean benable=false;
		if(null!=bmp){	
			g_playBitmap = bmp;
			Intent i = new Intent(m_context, FoneTv.class);
	        i.putExtra("airplay_pic", "file://bitmap.png");
	        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        m_context.startActivity(i);
			benable=true;
			return true;
		}
		return benable;
	}
	/**
	 * Writes the bitmap as a full-quality PNG to path, creating missing parent directories first;
	 * the stream is closed in finally whether or not writing threw.
	 */
	public boolean saveMyBitmap(String path, Bitmap bitmap) {
		L.i(TAG, "saveMyBitmap()...path="+path+"--bitmap="+bitmap);
		File f = new File(path);
		FileOutputStream fOut = null;
		boolean saved = true;
		try {
			if(!f.getParentFile().exists()){
				f.getParentFile().mkdirs();
			}
			f.createNewFile();
			fOut = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			
			fOut.flush();
		} catch (IOException e) {
			saved = !saved;
			L.e(TAG, "saveMyBitmap()...exception-->" + e.toString());
			e.printStackTrace();
		} finally{
			if(fOut != null){
				try {
					fOut.close();
				} catch (IOException e) {
					saved = !saved;
					e.printStackTrace();
				}
			}
		}
		return saved;
	}
	@Override
	public boolean seek(int nSeconds) {
		L.i(TAG, "seek()...seconds="+nSeconds);
		// Converts seconds to the milliseconds the player expects, e.g. 90 becomes "90000".
		return (call(DLNA.dlna_render_seek, String.valueOf(nSeconds*1000)) == 0);
	}

	@Override
	public boolean setPlayVolume(int nVolume) {
		L.i(TAG, "setPlayVolume()...nVolume="+nVolume);
		return (call(DLNA.dlna_render_setPlayVolume, String.valueOf(nVolume)) == 0);
	}

	@Override
	public boolean stop() {
		L.i(TAG, "stop()...");
		// The URI and the stopped flag change before forwarding, so getPlayState reports stopped
		// even when no instance exists.
		mCurrentURI = null;
		mStoped = true;
		return (call(DLNA.dlna_render_stop, null) == 0);
	}
	/**
	 * Synchronized on the instance, so concurrent callbacks reach toExecRenderOP one at a time;
	 * returns 0 without forwarding when no FoneTv instance exists.
	 */
	public synchronized int call(DLNA type, String arg){
		if(FoneTv.mInstance == null)
			return 0;
		L.w(TAG, "call()...type="+type.name()+"--arg="+arg);
		return FoneTv.mInstance.toExecRenderOP(type, arg);
	}

	/**
	 * Long-position variant of play: it dispatches the same way but tags the request as DLNA and
	 * uses long_pos and the long extra instead of the float ones.
	 */
	public boolean play(String playurl, String playtile, String playicon,
			long startpos) {
		mCurrentURI = playurl;
		mStoped = false;
		L.e(TAG, "play()...mCurrentURI="+mCurrentURI+"--startpos="+startpos+"--playtile="+playtile+"--playicon="+playicon);
		if(FoneTv.mInstance != null){
			MediaInfo info = new MediaInfo();
			info.url = playurl;
			info.long_pos = startpos;
			info.type = RenderPlayerIface.TYPE_RENDER_DLNA;
			FoneTv.mInstance.sendHandlerMessage(Event.REQ_PLAY, info);
		}
		else{
			Intent intent = new Intent();
			intent.setClass(m_context, FoneTv.class);
			intent.putExtra(RenderPlayerIface.ACTION_ARG_VALUE,
					playurl);
			intent.putExtra(RenderPlayerIface.ACTION_ARG_VALUEPOSLONG,startpos);
			intent.putExtra(RenderPlayerIface.ACTION_ARG_VALUETYPE,
					RenderPlayerIface.TYPE_RENDER_DLNA);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			m_context.startActivity(intent);
		}
		return true;
	}

}
