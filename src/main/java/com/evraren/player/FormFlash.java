/*
 * Splash form, typed ONLY_TOP so FormManager destroys it once another form is pushed over it. On
 * push it preloads a drawable and starts a Timer that sends REQ_FORM_FLASH_TO_MAIN after the delay
 * given by R.string.loading_time. A center or enter key-up, or a click, cancels the timer and
 * sends the same request at once. Every key-down is consumed.
 */
package com.evraren.player;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.evraren.player.message.Event;
import com.evraren.player.util.L;
import com.evraren.player.util.ResourceCache;

import java.util.Timer;
import java.util.TimerTask;

@FormT(type=FormType.ONLY_TOP)
public class FormFlash extends Form {
	View mView;
	Timer timer;

	@Override
	public void onCreate(Context context,Object value) {
		
		L.i("FlashForm.onCreate");
		mView = LayoutInflater.from(context).inflate(R.layout.form_flash, null);
	}

	@Override
	public View getView() {
		
		return mView;
	}

	@Override
	public void onPush() {
		// loading_time must hold an integer string; it is used as the Timer delay in milliseconds,
		// and a non-numeric value throws NumberFormatException.
		int time = Integer.parseInt(FoneTv.mInstance.getResources().getString(R.string.loading_time));
		L.i("FlashForm.onPush");
		// 预加载资源
		ResourceCache.getInstance().get(R.drawable.index_memu_bg_clicked);
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run(){
				// This runs on the Timer's own thread, not the UI thread.
				sendMessage(Event.REQ_FORM_FLASH_TO_MAIN,null);
			}

			
		}, time);
		super.onPush();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER){
			// Cancelling first stops the timer from sending a second request after the manual one.
			if(timer != null){
				timer.cancel();
			}
			sendMessage(Event.REQ_FORM_FLASH_TO_MAIN,null);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return true;
	}

	@Override
	public void onClick(View view) {
		if(timer != null){
			timer.cancel();
		}
		sendMessage(Event.REQ_FORM_FLASH_TO_MAIN,null);
		
	}
	


}
