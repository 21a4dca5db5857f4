/*
 * Shows a help screen with four tab buttons: one reveals a scrolling about text, and the other
 * three swap one shared picture view to a different help image. onCreate inflates the layout and
 * sets the text and button sizes, then onPush focuses and selects the airone tab so its picture
 * shows first. onClick is the one place that switches tabs, and it sets canRightClick only for the
 * TV tab. onKeyDown reads that flag to let left and right flip between two TV help images, and
 * Back asks for the previous form.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.Form;
import com.evraren.player.FormContext;
import com.evraren.player.FormT;
import com.evraren.player.FormType;
import com.evraren.player.R;
import com.evraren.player.message.Event;
import com.evraren.player.util.UIUtil;

@FormT(parent = FormContext.class, title = R.string.form_title_set_help, type = FormType.ONLY_TOP)
public class FormAbout extends Form implements View.OnFocusChangeListener {

	View mView;
	
	@Override
	public void onCreate(Context context,Object value) {
		mView = LayoutInflater.from(context).inflate(R.layout.form_about, null);
		TextView t = ((TextView)mView.findViewById(R.id.form_about_text));
		// The about text is set from UIUtil.getAboutContext rather than from the layout, and every
		// size below is scaled by UIUtil from a 1080p design value.
		t.setText(UIUtil.getAboutContext(context));
		((TextView)mView.findViewById(R.id.form_about_text)).setTextSize(UIUtil.getTextHeight1080p(30));
		
		((Button)mView.findViewById(R.id.form_about_btn_about)).setTextSize(UIUtil.getTextHeight1080p(36));
		((Button)mView.findViewById(R.id.form_about_btn_airone)).setTextSize(UIUtil.getTextHeight1080p(36));
		((Button)mView.findViewById(R.id.form_about_btn_watchtv)).setTextSize(UIUtil.getTextHeight1080p(36));
		((Button)mView.findViewById(R.id.form_about_btn_lan)).setTextSize(UIUtil.getTextHeight1080p(36));
		
		// Only the about and airone buttons get this focus listener, and onFocusChange is empty,
		// so focus alone never changes the tab; only onClick does.
		mView.findViewById(R.id.form_about_btn_about).setOnFocusChangeListener(this);
		mView.findViewById(R.id.form_about_btn_airone).setOnFocusChangeListener(this);
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public Object onMessage(Event event, Object value) {
		return null;
	}
	
	// set while the TV help picture is shown, so left/right can page through it
	boolean canRightClick = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			sendMessage(Event.REQ_FORM_BACK, null);
			return true;
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
			// Left and right are consumed only while the TV tab is selected; on any other tab they
			// fall through to Form.onKeyDown.
			if(canRightClick){
				((ImageView)mView.findViewById(R.id.form_about_airone_pic)).setImageResource(R.drawable.tv_help_pic);
				return true;
			}
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			if(canRightClick){
				((ImageView)mView.findViewById(R.id.form_about_airone_pic)).setImageResource(R.drawable.tv_help_pic_a);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPush() {
		// Focus moves before onClick runs, so each push leaves the focused button and the selected
		// tab the same.
		mView.findViewById(R.id.form_about_btn_airone).requestFocus();
		onClick(mView.findViewById(R.id.form_about_btn_airone));
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	@Override
	public void onClick(View v) {
		// Cleared first so that only the TV case below sets it again; choosing any other tab stops
		// left and right from changing the picture.
		canRightClick = false;
		// All four buttons get the unpressed background and plain text color before v is
		// highlighted, so only one button looks selected.
		mView.findViewById(R.id.form_about_btn_about).setBackgroundResource(R.drawable.form_set_btn_unpressed);
		mView.findViewById(R.id.form_about_btn_airone).setBackgroundResource(R.drawable.form_set_btn_unpressed);
		mView.findViewById(R.id.form_about_btn_lan).setBackgroundResource(R.drawable.form_set_btn_unpressed);
		mView.findViewById(R.id.form_about_btn_watchtv).setBackgroundResource(R.drawable.form_set_btn_unpressed);

		((Button)mView.findViewById(R.id.form_about_btn_about)).setTextColor(0xffd3def9);
		((Button)mView.findViewById(R.id.form_about_btn_airone)).setTextColor(0xffd3def9);
		((Button)mView.findViewById(R.id.form_about_btn_lan)).setTextColor(0xffd3def9);
		((Button)mView.findViewById(R.id.form_about_btn_watchtv)).setTextColor(0xffd3def9);
		
		mView.findViewById(R.id.form_about_btn_airone).setBackgroundResource(R.drawable.form_set_btn_unpressed);
		mView.findViewById(R.id.form_about_btn_lan).setBackgroundResource(R.drawable.form_set_btn_unpressed);
		mView.findViewById(R.id.form_about_btn_watchtv).setBackgroundResource(R.drawable.form_set_btn_unpressed);
		
		((Button)v).setTextColor(0xff77dcbf);
		v.setBackgroundResource(R.drawable.form_set_btn_pressed);
		switch(v.getId()){
		case R.id.form_about_btn_airone:
			// The three picture tabs hide the scroll view and show the shared ImageView, and
			// differ only in the image they load.
			mView.findViewById(R.id.form_about_scroll).setVisibility(View.INVISIBLE);
			mView.findViewById(R.id.form_about_airone_pic).setVisibility(View.VISIBLE);
			((ImageView)mView.findViewById(R.id.form_about_airone_pic)).setImageResource(R.drawable.direct_big);
			break;
		case R.id.form_about_btn_watchtv:
			mView.findViewById(R.id.form_about_scroll).setVisibility(View.INVISIBLE);
			mView.findViewById(R.id.form_about_airone_pic).setVisibility(View.VISIBLE);
			((ImageView)mView.findViewById(R.id.form_about_airone_pic)).setImageResource(R.drawable.tv_help_pic);
			canRightClick = true;
			break;
		case R.id.form_about_btn_lan:
			mView.findViewById(R.id.form_about_scroll).setVisibility(View.INVISIBLE);
			mView.findViewById(R.id.form_about_airone_pic).setVisibility(View.VISIBLE);
			((ImageView)mView.findViewById(R.id.form_about_airone_pic)).setImageResource(R.drawable.direct_web_2);
			break;
		// This is the only case that shows the scrolling text and hides the picture.
		case R.id.form_about_btn_about:
			mView.findViewById(R.id.form_about_scroll).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.form_about_airone_pic).setVisibility(View.INVISIBLE);
			v.setBackgroundResource(R.drawable.form_set_btn_pressed);
			mView.findViewById(R.id.form_about_btn_airone).setBackgroundResource(R.drawable.form_set_btn_unpressed);
			break;
		}
		
	}
	
	
}
