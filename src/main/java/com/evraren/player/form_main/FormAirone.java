/*
 * Shows a fixed airone help layout, handles no messages, and on Back requests the previous form
 * with the value 2.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.evraren.player.Form;
import com.evraren.player.FormContext;
import com.evraren.player.FormT;
import com.evraren.player.FormType;
import com.evraren.player.R;
import com.evraren.player.message.Event;

@FormT(parent = FormContext.class, title = R.string.form_title_airone_help , type = FormType.ONLY_TOP)
public class FormAirone extends Form {

	View mView;

	@Override
	public void onCreate(Context context, Object value) {
		mView = LayoutInflater.from(context).inflate(R.layout.form_main_airone, null);
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public Object onMessage(Event event, Object value) {
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The value 2 is sent with the back request where FormAbout sends null; returning true
			// keeps Back from reaching super.
			sendMessage(Event.REQ_FORM_BACK, 2);
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
