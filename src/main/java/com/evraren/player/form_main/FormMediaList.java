/*
 * Shows the form_main_about layout as a top-only child of FormMain, and its onMessage returns null
 * for every event, so it acts on no message.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evraren.player.Form;
import com.evraren.player.FormMain;
import com.evraren.player.FormT;
import com.evraren.player.FormType;
import com.evraren.player.R;
import com.evraren.player.message.Event;

@FormT(parent=FormMain.class,type=FormType.ONLY_TOP)
public class FormMediaList extends Form{
	View mView;
	@Override
	public void onCreate(Context context,Object value) {
		// Inflated with a null root, so the layout's root view gets no parent layout params at
		// this point.
		mView=  LayoutInflater.from(context).inflate(R.layout.form_main_about, null);
	}
	@Override
	public View getView() {
		return mView;
	}
	@Override
	public Object onMessage(Event ev, Object value) {
		return null;
	}
}
