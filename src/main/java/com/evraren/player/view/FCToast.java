/*
 * Shows a short custom toast built from toast_message, with padding and text size scaled through
 * UIUtil. The toast sits below the screen centre by half the NavImageButton height plus 60 design
 * units. The int overload looks up the string resource and passes it to the String overload. Both
 * use FoneTv.mInstance as the context.
 */
package com.evraren.player.view;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evraren.player.FoneTv;
import com.evraren.player.R;
import com.evraren.player.form_main.NavImageButton;
import com.evraren.player.util.UIUtil;

public class FCToast {
	
	public static void show(String text){
		Toast toast = new Toast(FoneTv.mInstance);
		View view = LayoutInflater.from(FoneTv.mInstance).inflate(
				R.layout.toast_message, null);
		TextView text_label = (TextView) view.findViewById(R.id.toast_text_message);
		text_label.setText(text);
		int off_w = UIUtil.getDesignWidth(40);
		int off_h = UIUtil.getDesignHeight(30);
		text_label.setPadding(off_w, off_h, off_w, off_h);
		text_label.setTextSize(UIUtil.getTextHeight1080p(36));
		toast.setView(view);
		// With CENTER gravity, a positive y offset moves the toast down from the middle of the
		// screen.
		int off = NavImageButton.D_HEIGHT/2 + UIUtil.getDesignHeight(60); 
		toast.setGravity(Gravity.CENTER, 0,off);
		toast.show();
	}
	
	public static void show(int resid){
		show(FoneTv.mInstance.getResources().getString(resid));
	}
	
	
}
