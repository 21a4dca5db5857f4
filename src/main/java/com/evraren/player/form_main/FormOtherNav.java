/*
 * Shows a nav of three image buttons whose selection is broadcast as an Enums.OTHER_NAV value, and
 * shows a two-second hint when a button takes focus. Drawables are taken from ResourceCache in
 * onCreate and released in onDestory.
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
public class FormOtherNav extends Form {

	NavButtonList mNav;
	View mView;
	boolean visible;
	private TextView mLabel;

	/**
	 * Any message hides the hint label; onFocus removes a pending what 200 before posting a new
	 * one after 2000 ms, so each focus change restarts the two-second timer.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			FormOtherNav.this.mLabel.setVisibility(View.INVISIBLE);
		};
	};

	@Override
	public void onCreate(Context context, Object value) {
		mView = LayoutInflater.from(context).inflate(R.layout.form_main_local_nav, null);
		mNav = (NavButtonList) mView.findViewById(R.id.form_local_nav);
		mLabel = (TextView) mView.findViewById(R.id.form_local_tip_text);
		mLabel.setTextSize(UIUtil.getTextHeight1080p(36));

		final String[] items = { context.getResources().getString(R.string.other_navs_iworld),
				context.getResources().getString(R.string.other_navs_lan),
				context.getResources().getString(R.string.other_navs_live), };

		// The button order differs from items: index 0 shows items[1], 1 shows items[2] and 2
		// shows items[0]. Since onSelected picks OTHER_NAV.values()[index], the enum order must
		// follow this button order.
		NavImageButton[] buttons = new NavImageButton[] {

				new NavImageButton(context, 0, ResourceCache.getInstance().get(R.drawable.webplay_icon_web),
						items[1]),
				new NavImageButton(context, 1, ResourceCache.getInstance().get(R.drawable.webplay_icon_broadcast),
						items[2]),
				new NavImageButton(context, 2, ResourceCache.getInstance().get(R.drawable.webplay_icon_i),
						items[0])

		};

		mNav.setButtons(buttons);
		mNav.setSelectedListener(new NavButtonList.IOnSelectedListener() {
			@Override
			public void onSelected(int index) {
				FoneTv.sendMessage(Event.REQ_MAIN_FORM_OTHER_NAV_SELECT, Enums.OTHER_NAV.values()[index]);

			}

			@Override
			public void onFocus(int index) {
				if (index > -1) {
					String[] texts = FormOtherNav.this.mView.getResources().getStringArray(R.array.form_lan_tips);
					// A tip that is an empty string leaves the label as it is, so a button can
					// have no hint.
					if (texts[index].length() != 0) {
						FormOtherNav.this.mLabel.setText(texts[index]);
						FormOtherNav.this.mLabel.setVisibility(View.VISIBLE);
						FormOtherNav.this.handler.removeMessages(200);
						FormOtherNav.this.handler.sendEmptyMessageDelayed(200, 2000);
					}
				}

			}
		});
	}

	@Override
	public void onPush() {
		// The first push only marks the form as shown; focus is requested on later pushes.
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
		// Releases the three drawables taken from ResourceCache in onCreate, one release for each
		// get.
		ResourceCache.getInstance().release(R.drawable.webplay_icon_web);
		ResourceCache.getInstance().release(R.drawable.webplay_icon_broadcast);
		ResourceCache.getInstance().release(R.drawable.webplay_icon_i);
	}

	@Override
	public void newValue(Object value) {
		super.newValue(value);
	}
}
