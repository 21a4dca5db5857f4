/*
 * Shows a drop-down list of saved usernames anchored under a LoginActivity view. Picking a row
 * writes the name into the activity's usernameEt, puts the cursor at the end and dismisses the
 * popup. Any dismissal also unchecks the activity's loginUserlistCb, so that toggle stays in step
 * with whether the popup is open.
 */
package com.evraren.player.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.personal.LoginActivity;
import com.evraren.player.util.ScreenUtil;

import java.util.List;

public class UserListPopwindow implements AdapterView.OnItemClickListener {

	private static final String TAG = "UserListPopwindow";
	private PopupWindow mPopupWindow;
	private View popupWindowView;
	private ListView mListView;
	private LoginActivity mActivity;
	private List<String> userList;
	private int height;
	private int width;

	public UserListPopwindow(LoginActivity activity, int width, List<String> users) {
		this.mActivity = activity;
		this.width = width;
		this.userList = users;
		// The height grows with the list up to three rows: 20 dp plus 35 dp per name, so two names
		// give 90 dp. Three or more names are capped at 90 dp and the list scrolls, and an empty
		// list gives 20 dp.
		if(userList.size() < 3){
			this.height = ScreenUtil.dp2px(20 + userList.size()*35);
		}else{
			this.height = ScreenUtil.dp2px(90);// 超过三项时固定高度
		}
		LayoutInflater mLayoutInflater = (LayoutInflater) mActivity.getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		popupWindowView = mLayoutInflater.inflate(R.layout.login_userlist_popwindow, null);
		mPopupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set because on older platform versions a PopupWindow only
		// dismisses on outside touches or back when it has one.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.anim_login_userlist);
		mPopupWindow.setWidth(this.width);
		mPopupWindow.setHeight(this.height);
		// Focusable plus outside-touchable lets outside taps and the back key close the popup,
		// which then runs the dismiss listener.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if(mActivity.loginUserlistCb!=null&&mActivity.loginUserlistCb.isChecked()){
					mActivity.loginUserlistCb.setChecked(false);
				}
			}
		});
		iniView();
	}

	private void iniView() {
		mListView = (ListView) popupWindowView.findViewById(R.id.login_userlist_lv);
		mListView.setAdapter(new MyAdapter());
		mListView.setOnItemClickListener(this);
	}

	/**
	 * The popup opens directly below parentView, shifted horizontally by xoff and not at all
	 * vertically.
	 */
	public void show(View parentView, int xoff) {
		if (mPopupWindow != null) {
			mPopupWindow.showAsDropDown(parentView, xoff, 0);
		}
	}

	public void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}

	public boolean isShowing() {
		return mPopupWindow != null ? mPopupWindow.isShowing() : false;
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Rows come straight from the list given to the constructor. getItem returns null, so
			// clicks read userList by position instead.
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		ViewHolder viewHolder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflated rows keep their ViewHolder in the view tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.login_userlist_item, null);
				viewHolder = new ViewHolder();
				viewHolder.usernameTv = (TextView) convertView.findViewById(R.id.login_userlist_item_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.usernameTv.setText(userList.get(position));
			return convertView;
		}

		private class ViewHolder {
			public TextView usernameTv;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The selection index is the name's length, so the cursor lands after the last character.
		mActivity.usernameEt.setText(userList.get(position));
		mActivity.usernameEt.setSelection(userList.get(position).length());
		dismiss();
	}
}
