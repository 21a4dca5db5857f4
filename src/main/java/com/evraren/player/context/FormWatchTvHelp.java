/*
 * Help screen that swaps between two pictures with the left and right keys. Left shows tv_help_pic
 * and reveals the arrow view; right shows tv_help_pic_a and hides the arrow. Clicking the arrow
 * runs the right-key path. Back asks the form stack to return, and any other key goes to the base
 * Form.
 */
package com.evraren.player.context;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.evraren.player.Form;
import com.evraren.player.FormContext;
import com.evraren.player.FormT;
import com.evraren.player.FormType;
import com.evraren.player.R;
import com.evraren.player.message.Event;

@FormT(title = R.string.form_title_tvwatch_help, parent = FormContext.class, type = FormType.ONLY_TOP)
/**
 * 看电视帮助界面，左右键切换帮助图片
 */
public class FormWatchTvHelp extends Form {
	View mView;

	@Override
	public void onCreate(Context context, Object param) {
		mView = LayoutInflater.from(context).inflate(
				R.layout.form_watchtv_help, null);
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public Object onMessage(Event e, Object param) {
		// Every event is ignored and answered with null, so nothing reaches the base Form.
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			sendMessage(Event.REQ_FORM_BACK, null);
			ret = true;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			((ImageView) mView.findViewById(R.id.form_airone_t_1))
					.setImageResource(R.drawable.tv_help_pic);
			mView.findViewById(R.id.form_airone_t_arrow).setVisibility(
					View.VISIBLE);
			ret = true;
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			mView.findViewById(R.id.form_airone_t_arrow).setVisibility(
					View.INVISIBLE);
			((ImageView) mView.findViewById(R.id.form_airone_t_1))
					.setImageResource(R.drawable.tv_help_pic_a);
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.form_airone_t_arrow:
			// Passes a null KeyEvent; the right-key branch does not read it, so this is safe only
			// for keys handled before the default branch.
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			break;

		}
	}
}
