/*
 * Shows a full-screen translucent popup holding a grid of six navigation entries, keeping at most
 * one popup in the static mInstance. show replaces any menu already open. A tap closes the menu,
 * then posts a form-back request followed by a nav-select event that carries the tapped position.
 * The menu key closes it without selecting anything.
 */
package com.evraren.player.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evraren.player.FoneTv;
import com.evraren.player.Form;
import com.evraren.player.R;
import com.evraren.player.message.Event;
import com.evraren.player.util.UIUtil;

public class FMenu extends PopupWindow {

	/**
	 * Set to true when the menu key closes the popup; nothing in this class resets it.
	 */
	static public boolean finhide = false;
	static FMenu mInstance;

	private GridView mList;

	public FMenu(View mMenuView) {
		super(mMenuView);
	}

	public static void show(Form form) {
		// Closing any earlier menu first keeps mInstance pointing at the single popup on screen.
		hide();
		Context context = form.getView().getContext();
		// The currently focused view is the initial content, and setContentView below replaces it
		// with the inflated menu.
		mInstance = new FMenu(FoneTv.mInstance.getCurrentFocus());

		mInstance.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		mInstance.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		mInstance.setFocusable(true);
		mInstance.setOutsideTouchable(false);
		mInstance.setTouchable(true);
		mInstance.setBackgroundDrawable(new ColorDrawable(0xCC000000));

		View cview = LayoutInflater.from(context).inflate(
				R.layout.form_menu, null);
		mInstance.mList = (GridView) cview
				.findViewById(R.id.form_menu_list);
		mInstance.mList.requestFocus();
		mInstance.mList.setFocusable(true);
		mInstance.mList.setSelector(R.drawable.fone_focus_selector);

		// Entry order matters: the position sent on click is the index into this array.
		final String[] items = { 
				context.getResources().getString(R.string.nav_local),
				context.getResources().getString(R.string.nav_other),
				context.getResources().getString(R.string.nav_airone),
				context.getResources().getString(R.string.nav_tvsee),
				context.getResources().getString(R.string.nav_space),
				context.getResources().getString(R.string.nav_set),
				};

		mInstance.mList.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.length;
			}

			@Override
			public Object getItem(int position) {
				return items[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView text = (TextView) LayoutInflater
						.from(parent.getContext()).inflate(
								R.layout.form_menu_item, null);
				text.setText(items[position]);
				text.setTextSize(UIUtil.getTextHeight1080p(48));
				text.setTextColor(0xFFFFFFFF);
				text.setGravity(Gravity.CENTER);

				text.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				return text;
			}
		});

		mInstance.mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// mInstance is cleared before either event is sent.
				hide();
				FoneTv.sendMessage(Event.REQ_FORM_BACK);
				FoneTv.sendMessage(Event.REQ_MAIN_FORM_NAV_SELECT,
						position);
			}
		});

		mInstance.mList.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the menu key is consumed; returning false lets every other key reach the
				// grid for navigation.
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					finhide = true;
					hide();
					return true;
				}
				return false;
			}
		});

		mInstance.setContentView(cview);
		mInstance.showAtLocation(form.getView(), Gravity.BOTTOM, 0, 0);
		// Focus is requested again after showAtLocation, once the grid is attached to the popup's
		// window.
		mInstance.mList.requestFocus();
	}

	public static boolean isShow() {
		return mInstance != null && mInstance.isShowing();
	}

	/**
	 * Dismisses the popup only if it is showing, but clears mInstance in every case, so it can be
	 * called when no menu is open.
	 */
	public static void hide() {
		if (mInstance != null && mInstance.isShowing()) {
			mInstance.dismiss();
		}
		mInstance = null;
	}
}
