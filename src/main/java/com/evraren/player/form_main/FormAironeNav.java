/*
 * Shows a two-button navigation bar for the airone section, with records at index 0 and help at
 * index 1. Selecting a button sends REQ_MAIN_FORM_AIRONE_NAV_SELECT with the AIRONE_NAV constant
 * at the same index, so that enum's order must match the button order. Focusing a button shows the
 * matching entry of form_airone_tips in a label, and the handler hides it two seconds after the
 * last focus change. onDestory releases the two icons that onCreate takes from ResourceCache.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evraren.player.FoneTv;
import com.evraren.player.Form;
import com.evraren.player.FormMain;
import com.evraren.player.FormT;
import com.evraren.player.FormType;
import com.evraren.player.R;
import com.evraren.player.message.Enums;
import com.evraren.player.message.Event;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.UIUtil;

@FormT(parent = FormMain.class, type = FormType.ONLY_TOP)
public class FormAironeNav extends Form {

	NavButtonList mNav;

	View mView;

	@Override
	public void onCreate(Context context, Object value) {
		mView = LayoutInflater.from(context).inflate(R.layout.form_main_local_nav, null);
		mNav = (NavButtonList) mView.findViewById(R.id.form_local_nav);
		mLabel = (TextView) mView.findViewById(R.id.form_local_tip_text);
		mLabel.setTextSize(UIUtil.getTextHeight1080p(36));
		String[] strs = new String[2];
		strs[0] = context.getResources().getString(R.string.airone_navs_records);
		strs[1] = context.getResources().getString(R.string.airone_navs_help);
		NavImageButton[] btns = new NavImageButton[2];
		btns[0] = new NavImageButton(context, 0, ResourceCache.getInstance().get(R.drawable.mobile_icon_note), strs[0]);
		btns[1] = new NavImageButton(context, 1, ResourceCache.getInstance().get(R.drawable.mobile_icon_handbook), strs[1]);
		mNav.setButtons(btns);
		mNav.setSelectedListener(new NavButtonList.IOnSelectedListener() {
			@Override
			public void onSelected(int index) {
				FoneTv.sendMessage(Event.REQ_MAIN_FORM_AIRONE_NAV_SELECT, Enums.AIRONE_NAV.values()[index]);
			}

			@Override
			public void onFocus(int index) {
				// A negative index shows no tip, and the label keeps whatever state it had.
				if (index > -1) {
					String[] text = mView.getResources().getStringArray(R.array.form_airone_tips);
					mLabel.setText(text[index]);
					mLabel.setVisibility(View.VISIBLE);
					// hide the tip again after two seconds
					handler.removeMessages(200);
					handler.sendEmptyMessageDelayed(200, 2000);
				}
			}
		});
	}
	/**
	 * Built with the default constructor, so it runs on the looper of the thread that creates the
	 * form, and it hides the label for any message it receives.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLabel.setVisibility(View.INVISIBLE);
		};
	};

	@Override
	public void onPush() {
		// The first push only marks the form visible; each later push gives focus back to the nav
		// bar.
		if (visible) {
			mNav.requestFocus();
		}
		visible = true;
		super.onPush();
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
	public void onDestory() {
		super.onDestory();
		// These releases match the two get calls in onCreate, one for each button icon.
		ResourceCache.getInstance().release(R.drawable.mobile_icon_note);
		ResourceCache.getInstance().release(R.drawable.mobile_icon_handbook);
	}

	@Override
	public void newValue(Object value_) {
		super.newValue(value_);
	}

	private TextView mLabel;
	boolean visible;
}
