/*
 * Plays one audio file in a background service driven by start intents. Only the play action is
 * acted on: its audio_isplaying extra, true by default, selects pausing, otherwise playMusic
 * starts or resumes playback. A single MediaPlayer is kept in mp. It is released and nulled when a
 * track completes, a new file is requested, preparation fails or the service is destroyed, so the
 * next play builds a fresh one.
 */
package com.evraren.player.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.evraren.player.util.L;

import java.io.IOException;

public class AudioPlayService extends Service {
	
	private static final String TAG = "AudioPlayService";
	
	private MediaPlayer mp;
	public static final String AUDIO_PLAY_ACTION = "com.evraren.player.widget.audio.play";
    public static final String AUDIO_NEXT_ACTION = "com.evraren.player.widget.audio.next";
    public static final String AUDIO_PREVIOUS_ACTION = "com.evraren.player.widget.audio.previous";
    public static final String AUDIO_PAUSE_ACTION = "com.evraren.player.widget.audio.pause";
    
    
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent == null){
			return super.onStartCommand(intent, flags, startId);
		}
		String action = intent.getAction();
		L.i(TAG, "onStartCommand()...action="+action);
		if(AUDIO_PLAY_ACTION.equals(action)){
			boolean isPlaying = intent.getBooleanExtra("audio_isplaying", true);
			if(isPlaying){
				pauseMusic();
			}else{
				String path = intent.getStringExtra("audio_path");
				boolean newFile = intent.getBooleanExtra("audio_newfile", false);
				playMusic(path, newFile);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * With newfile false and an existing player, path is ignored and the paused player resumes; a
	 * new player is prepared synchronously, so this blocks until the source is ready.
	 */
	public synchronized void playMusic(String path, boolean newfile) {
		L.i(TAG, "playMusic()...path="+path);
		try {
			if(newfile){
				 stopMusic();
			}
			if (mp == null) {
				mp = new MediaPlayer();
				mp.setDataSource(path);
				mp.prepare();
			} 
			mp.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			releaseFailedPlayer();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			releaseFailedPlayer();
		} catch (IOException e) {
			e.printStackTrace();
			releaseFailedPlayer();
		}
		// Set on every successful call so that a newly built player also stops and releases itself
		// when the track ends.
		if (mp != null) mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
					stopMusic();
			}
		});
	}
	
	private void pauseMusic() {
		if(mp != null){
			L.i(TAG, "pauseMusic()...mp="+mp);
			if(mp.isPlaying()){
				mp.pause();
			}
		}
	}
	
	private synchronized void stopMusic() {
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
	}
	
	private synchronized void releaseFailedPlayer() {
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}
	
	@Override
	public void onDestroy() {
		stopMusic();
		super.onDestroy();
	}
	
}
