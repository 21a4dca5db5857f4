package com.evraren.player.setting;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.evraren.player.Form;
import com.evraren.player.FormContext;
import com.evraren.player.FormT;
import com.evraren.player.FormType;
import com.evraren.player.R;
import com.evraren.player.db.Settings;
import com.evraren.player.message.Event;
import com.evraren.player.util.UIUtil;

/**
 * The name of this TV (the model's until one is set), edited and kept in Settings.
 */
@FormT(title = R.string.form_title_set_devname, parent = FormContext.class, type = FormType.ONLY_TOP)
public class FormDeviceName extends Form {
	public static final String KEY_DEVICE_NAME = "device_name";
	View mView;
	EditText mName;

	/** The TV's name: the one set here, else the model. */
	public static String getDeviceName() {
		String name = Settings.getValue(KEY_DEVICE_NAME);
		return TextUtils.isEmpty(name) ? Build.MODEL : name;
	}

	@Override
	public void onCreate(Context context, Object value) {
		mView = LayoutInflater.from(context).inflate(R.layout.form_device_name, null);
		mName = (EditText) mView.findViewById(R.id.form_device_name_edit);
		mName.setTextSize(UIUtil.getTextHeight1080p(40));
		mName.setText(getDeviceName());
		mView.findViewById(R.id.form_device_name_btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FormDeviceName.this.onClick(v);
			}
		});
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void onPush() {
		mName.requestFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendMessage(Event.REQ_FORM_BACK, null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.form_device_name_btn_ok) {
			String name = mName.getText().toString().trim();
			if (name.length() == 0) {
				sendMessage(Event.REQ_TOAST, R.string.form_device_name_empty);
				return;
			}
			Settings.setValue(KEY_DEVICE_NAME, name);
			sendMessage(Event.REQ_TOAST, R.string.form_device_name_saved);
		}
	}
}
