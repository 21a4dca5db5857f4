/*
 * Gates a list of private media files behind a four-digit PIN kept in a SharedPreferences file,
 * switching panels through six display modes. Digits come from an on-screen number pad into the
 * `numbers` list and are mirrored into four EditTexts. A watcher on the fourth field then either
 * checks the stored PIN or enables saving a new one. The switch checkbox and `mCurrentViewID`
 * choose which mode to show. Requests to the hosting activity (reload, encrypt, decode, scroll) go
 * out as messages on `mHandler`, so `setHandler` and `setPrivateVideos` must be called before
 * `onCreateView`.
 */
package com.evraren.player.activity.local;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evraren.player.R;
import com.evraren.player.activity.local.adapter.LocalEncryptionMediaAdatper;
import com.evraren.player.entity.MediaFile;
import com.evraren.player.play.FonePlayerActivity;
import com.evraren.player.util.L;
import com.evraren.player.view.MyLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class LocalPrivateMediaFragment extends Fragment implements OnClickListener {
	private String TAG = "LocalPrivateMediaFragment";
	/**
	 * The item listener keeps the reference held here at view creation, so a later
	 * `setPrivateVideos` with a new list is not seen by it.
	 */
	private List<MediaFile> mPrivateVideos;
	private ListView lv_local_private_videos;
	/**
	 * Passed to the adapter in `initView`, so it must be set before the view is created; every
	 * request to the activity is sent through it.
	 */
	private Handler mHandler;
	private LocalEncryptionMediaAdatper mPrivateVideosAdapter;
	private CheckBox cb_local_private_switch;
	private RelativeLayout rl_local_no_library;
	private TextView tv_save, tv_cancle;
	private View rl_no_password_video;
	private MyLinearLayout ll_password;
	/**
	 * Preference file and key holding the PIN as a plain string; a missing key (null) means no PIN
	 * is set.
	 */
	private String FILE_NAME = "FILE_PASSWORSD";
	private String LOCAL_PASSWORD = "local_password";
	private SharedPreferences sp;
	private View keyBoardView;
	private String localPassword;
	/**
	 * Refreshed only by `hasPassWord()`; decides whether a fourth digit verifies the PIN or
	 * enables saving a new one.
	 */
	private boolean hasPassword;
	/**
	 * Single-element list, initially false, handed to the adapter.
	 */
	private List<Boolean> mCheckBoxs;
	private List<EditText> mEditTexts;
	/**
	 * Digits typed on the keypad, in order, never more than four; the four EditTexts mirror it by
	 * index.
	 */
	private List<String> numbers;
	private TextView tv_private_password_desc;
	/**
	 * When true, a correct PIN removes the stored PIN instead of opening the list; set by
	 * unchecking the switch or entering CLOSE_LIBRARY mode.
	 */
	private boolean isCanclePassWord;
	private View rl_input_password;
	private View ll_local_save_bottom;
	/**
	 * When set and no PIN exists, `initData` opens set-password mode; a successful save then sends
	 * `MSG_ENCRYPT_MEDIA` with `mFromPageId` and `mEncrptyMediaPosition` and clears it.
	 */
	public boolean shouldEncrptyMedia = false;
	private LocalActivity mLocalActivity;
	private View mView;
	private View private_all_bottom;

	public int mFromPageId;
	/**
	 * When true, cancel asks the activity to scroll back to page `mFromPageId`.
	 */
	public boolean shouldScrollBcakPage = false;
	public int mEncrptyMediaPosition;
	/**
	 * Modes accepted by `changeViewMode`; `View_Mode` records the last one applied, and stays 0
	 * until the first call.
	 */
	private static final int PRIVATE_MODE_NO_LIBRARY = 1;
	private static final int PRIVATE_MODE_SET_PASSWORD = 2;
	private static final int PRIVATE_MODE_INPUT_PASSWORD = 3;
	private static final int PRIVATE_MODE_NO_PRIVATE_MEDIA = 4;
	private static final int PRIVATE_MODE_HAS_PRIVATE_MEDIA = 5;
	private static final int PRIVATE_MODE_CLOSE_LIBRARY = 6;
	private int View_Mode = 0;
	/**
	 * Set on resume and cleared when the player is started, so `onPause` resets the screen to its
	 * initial mode unless playback is the reason for leaving.
	 */
	private boolean needInitData = true;

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		needInitData = true;
	}

	/**
	 * Stage markers kept apart from `View_Mode`; the checkbox listener and the PIN-row click
	 * branch on this stage, not on the mode.
	 */
	private int NO_LIBRARY_VIEW = 0;
	private int INPUT_PASSWORD_VIEW = 1;
	private int SHOW_PRIVATE_VIDEOS_VIEW = 2;
	private int mCurrentViewID = NO_LIBRARY_VIEW;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = LayoutInflater.from(getActivity()).inflate(
				R.layout.personal_local_private_file_view, null);
		// `initView` must run first because `initData` calls `changeViewMode`, which touches the
		// views found there.
		initView();
		initData();
		// The list is null if `setPrivateVideos` was never called, so the count refresh is
		// skipped.
		if (mPrivateVideos != null) {
			notifyData(mPrivateVideos.size());
		}
		return mView;
	}

	public List<MediaFile> getPrivateVideos() {
		return mPrivateVideos;
	}

	public void setPrivateVideos(List<MediaFile> mVideos) {
		this.mPrivateVideos = mVideos;
		// `mVideos` must not be null, because the log line reads its size.
		L.i(TAG, "mPrivateVideos size:" + mPrivateVideos.size());
	}

	/**
	 * Finds the views and wires the listeners, then reads the stored PIN. The checkbox listener is
	 * attached after `hasPassWord()`, so the `setChecked` calls made there do not set off mode
	 * changes.
	 */
	private void initView() {
		mCheckBoxs = new ArrayList<Boolean>();
		mCheckBoxs.add(false);
		numbers = new ArrayList<String>();
		cb_local_private_switch = (CheckBox) mView
				.findViewById(R.id.cb_local_private_switch);
		rl_local_no_library = (RelativeLayout) mView
				.findViewById(R.id.rl_local_no_library);
		ll_password = (MyLinearLayout) mView.findViewById(R.id.ll_password);
		rl_input_password = mView.findViewById(R.id.rl_password);
		ll_local_save_bottom = (LinearLayout) mView
				.findViewById(R.id.ll_local_private);
		private_all_bottom = mView.findViewById(R.id.rl_local_bottom);
		tv_save = (TextView) mView.findViewById(R.id.tv_local_save);
		tv_cancle = (TextView) mView.findViewById(R.id.tv_local_cancle);
		tv_save.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
		tv_private_password_desc = (TextView) mView
				.findViewById(R.id.tv_private_password_desc);
		lv_local_private_videos = (ListView) mView
				.findViewById(R.id.lv_local_password_videos);
		lv_local_private_videos.setVisibility(View.GONE);
		mPrivateVideosAdapter = new LocalEncryptionMediaAdatper(getActivity(),
				mPrivateVideos, mCheckBoxs, lv_local_private_videos, mHandler);
		lv_local_private_videos.setAdapter(mPrivateVideosAdapter);
		VideosItemClickListener ItemListener = new VideosItemClickListener(
				mPrivateVideos);
		lv_local_private_videos.setOnItemClickListener(ItemListener);
		rl_no_password_video = mView.findViewById(R.id.rl_no_password_video);
		EditText et_first = (EditText) mView.findViewById(R.id.et_first);
		EditText et_second = (EditText) mView.findViewById(R.id.et_second);
		EditText et_third = (EditText) mView.findViewById(R.id.et_third);
		EditText et_forth = (EditText) mView.findViewById(R.id.et_forth);
		keyBoardView = mView.findViewById(R.id.key_board);
		Button btn_zero = (Button) keyBoardView.findViewById(R.id.num_zero);
		Button btn_one = (Button) keyBoardView.findViewById(R.id.num_one);
		Button btn_two = (Button) keyBoardView.findViewById(R.id.num_two);
		Button btn_three = (Button) keyBoardView.findViewById(R.id.num_three);
		Button btn_four = (Button) keyBoardView.findViewById(R.id.num_four);
		Button btn_five = (Button) keyBoardView.findViewById(R.id.num_five);
		Button btn_six = (Button) keyBoardView.findViewById(R.id.num_six);
		Button btn_seven = (Button) keyBoardView.findViewById(R.id.num_seven);
		Button btn_eight = (Button) keyBoardView.findViewById(R.id.num_eight);
		Button btn_nine = (Button) keyBoardView.findViewById(R.id.num_nine);
		Button btn_cancle = (Button) keyBoardView.findViewById(R.id.num_cancle);
		Button btn_delete = (Button) keyBoardView.findViewById(R.id.num_delete);
		KeyBoardClickListener keyBoardListener = new KeyBoardClickListener();
		btn_zero.setOnClickListener(keyBoardListener);
		btn_one.setOnClickListener(keyBoardListener);
		btn_two.setOnClickListener(keyBoardListener);
		btn_three.setOnClickListener(keyBoardListener);
		btn_four.setOnClickListener(keyBoardListener);
		btn_five.setOnClickListener(keyBoardListener);
		btn_six.setOnClickListener(keyBoardListener);
		btn_seven.setOnClickListener(keyBoardListener);
		btn_eight.setOnClickListener(keyBoardListener);
		btn_nine.setOnClickListener(keyBoardListener);
		btn_cancle.setOnClickListener(keyBoardListener);
		btn_delete.setOnClickListener(keyBoardListener);
		ll_password.setOnClickListener(this);
		mEditTexts = new ArrayList<EditText>();
		mEditTexts.add(et_first);
		mEditTexts.add(et_second);
		mEditTexts.add(et_third);
		mEditTexts.add(et_forth);
		// Only the fourth field is watched. The keypad fills the fields in order, so that field
		// going from empty to one character means four digits have been entered.
		EditTextWatcher watcher = new EditTextWatcher();
		et_forth.addTextChangedListener(watcher);
		hasPassWord();
		CheckBoxChangeListener BoxChangeListener = new CheckBoxChangeListener();
		cb_local_private_switch.setOnCheckedChangeListener(BoxChangeListener);
	}

	public void setLocativity(LocalActivity localActivity) {
		this.mLocalActivity = localActivity;
	}

	/**
	 * Refreshes the adapter, then picks a mode. A positive count while the stage is
	 * SHOW_PRIVATE_VIDEOS_VIEW shows the list. Otherwise, if the list mode is showing and a PIN
	 * exists, it drops to the empty panel. Example: with the list shown and VideoNum 0, the first
	 * test fails and the second switches to NO_PRIVATE_MEDIA.
	 */
	public void notifyData(int VideoNum) {
		if (mPrivateVideosAdapter != null) {
			mPrivateVideosAdapter.notifyDataSetChanged();
		}
		if (VideoNum > 0 && mCurrentViewID == SHOW_PRIVATE_VIDEOS_VIEW) {
			changeViewMode(PRIVATE_MODE_HAS_PRIVATE_MEDIA);
		} else if ((View_Mode == PRIVATE_MODE_HAS_PRIVATE_MEDIA) && hasPassword) {
			changeViewMode(PRIVATE_MODE_NO_PRIVATE_MEDIA);
		}
	}

	/**
	 * Does nothing before the view exists. A stored PIN leads to the PIN prompt, and a pending
	 * encryption leads to set-password mode; otherwise the no-library panel is shown. `onPause`
	 * calls it so that returning asks for the PIN again.
	 */
	public void initData() {
		if (mView != null) {
			if (hasPassword) {
				mCurrentViewID = INPUT_PASSWORD_VIEW;
				changeViewMode(PRIVATE_MODE_INPUT_PASSWORD);
			} else {
				if (shouldEncrptyMedia) {
					changeViewMode(PRIVATE_MODE_SET_PASSWORD);
				} else {
					changeViewMode(PRIVATE_MODE_NO_LIBRARY);
				}
			}
		}
	}

	/**
	 * Each case sets `View_Mode` and the visibility of every panel. The `setChecked` calls fire
	 * CheckBoxChangeListener when the state flips, and that can re-enter this method. Example:
	 * SET_PASSWORD with the box unchecked and stage NO_LIBRARY_VIEW runs SET_PASSWORD again inside
	 * the listener, which then clears `numbers` and all four fields.
	 */
	private void changeViewMode(int ModeType) {
		switch (ModeType) {
		case PRIVATE_MODE_NO_LIBRARY:
			View_Mode = PRIVATE_MODE_NO_LIBRARY;
			String noLibraryDesc = getResources().getString(
					R.string.local_no_private_video_library);
			tv_private_password_desc.setText(noLibraryDesc);
			rl_input_password.setVisibility(View.GONE);
			rl_local_no_library.setVisibility(View.VISIBLE);
			lv_local_private_videos.setVisibility(View.GONE);
			cb_local_private_switch.setChecked(false);
			rl_no_password_video.setVisibility(View.GONE);
			ll_local_save_bottom.setVisibility(View.GONE);
			private_all_bottom.setVisibility(View.GONE);
			keyBoardView.setVisibility(View.GONE);
			break;
		case PRIVATE_MODE_SET_PASSWORD:
			View_Mode = PRIVATE_MODE_SET_PASSWORD;
			cb_local_private_switch.setChecked(true);
			String desc = getResources().getString(R.string.local_set_password);
			tv_private_password_desc.setText(desc);
			rl_input_password.setVisibility(View.VISIBLE);
			rl_local_no_library.setVisibility(View.GONE);
			lv_local_private_videos.setVisibility(View.GONE);
			rl_no_password_video.setVisibility(View.GONE);
			tv_save.setVisibility(View.VISIBLE);
			tv_cancle.setVisibility(View.VISIBLE);
			private_all_bottom.setVisibility(View.VISIBLE);
			ll_local_save_bottom.setVisibility(View.VISIBLE);
			keyBoardView.setVisibility(View.GONE);
			// With fewer than four digits, save and cancel are greyed and unclickable; the
			// fourth-field watcher re-enables them when the fourth digit arrives.
			if (numbers.size() < 4) {
				tv_cancle.setClickable(false);
				tv_save.setClickable(false);
				tv_cancle.setTextColor(Color.GRAY);
				tv_save.setTextColor(Color.GRAY);
			}
			break;
		case PRIVATE_MODE_INPUT_PASSWORD:
			View_Mode = PRIVATE_MODE_INPUT_PASSWORD;
			cb_local_private_switch.setChecked(true);
			String Inputdesc = getResources().getString(R.string.local_input_password);
			tv_private_password_desc.setText(Inputdesc);
			rl_input_password.setVisibility(View.VISIBLE);
			rl_local_no_library.setVisibility(View.GONE);
			lv_local_private_videos.setVisibility(View.GONE);
			rl_no_password_video.setVisibility(View.GONE);
			tv_save.setVisibility(View.GONE);
			tv_cancle.setVisibility(View.GONE);
			ll_local_save_bottom.setVisibility(View.GONE);
			private_all_bottom.setVisibility(View.GONE);
			keyBoardView.setVisibility(View.GONE);
			break;
		case PRIVATE_MODE_NO_PRIVATE_MEDIA:
			View_Mode = PRIVATE_MODE_NO_PRIVATE_MEDIA;
			cb_local_private_switch.setChecked(true);
			mCurrentViewID = SHOW_PRIVATE_VIDEOS_VIEW;
			rl_local_no_library.setVisibility(View.GONE);
			rl_input_password.setVisibility(View.GONE);
			tv_save.setVisibility(View.GONE);
			cb_local_private_switch.setVisibility(View.VISIBLE);
			rl_no_password_video.setVisibility(View.VISIBLE);
			lv_local_private_videos.setVisibility(View.GONE);
			tv_save.setVisibility(View.GONE);
			tv_cancle.setVisibility(View.GONE);
			ll_local_save_bottom.setVisibility(View.GONE);
			keyBoardView.setVisibility(View.GONE);
			private_all_bottom.setVisibility(View.GONE);
			break;
		case PRIVATE_MODE_HAS_PRIVATE_MEDIA:
			View_Mode = PRIVATE_MODE_HAS_PRIVATE_MEDIA;
			cb_local_private_switch.setChecked(true);
			mCurrentViewID = SHOW_PRIVATE_VIDEOS_VIEW;
			rl_local_no_library.setVisibility(View.GONE);
			rl_input_password.setVisibility(View.GONE);
			tv_save.setVisibility(View.GONE);
			cb_local_private_switch.setVisibility(View.VISIBLE);
			lv_local_private_videos.setVisibility(View.VISIBLE);
			rl_no_password_video.setVisibility(View.GONE);
			tv_save.setVisibility(View.GONE);
			tv_cancle.setVisibility(View.GONE);
			ll_local_save_bottom.setVisibility(View.GONE);
			private_all_bottom.setVisibility(View.GONE);
			keyBoardView.setVisibility(View.GONE);
			break;
		case PRIVATE_MODE_CLOSE_LIBRARY:
			View_Mode = PRIVATE_MODE_CLOSE_LIBRARY;
			cb_local_private_switch.setChecked(false);
			rl_local_no_library.setVisibility(View.GONE);
			rl_input_password.setVisibility(View.VISIBLE);
			String closeLibraryDesc = getResources().getString(
					R.string.local_close_private_video_library);
			tv_private_password_desc.setText(closeLibraryDesc);
			rl_no_password_video.setVisibility(View.GONE);
			lv_local_private_videos.setVisibility(View.GONE);
			// From here the next correct PIN removes the stored PIN rather than opening the list.
			isCanclePassWord = true;
			tv_save.setVisibility(View.GONE);
			tv_cancle.setVisibility(View.GONE);
			ll_local_save_bottom.setVisibility(View.GONE);
			private_all_bottom.setVisibility(View.GONE);
			keyBoardView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Builds an array of the paths of every file in the list it was given and starts the player at
	 * the tapped position. It clears `needInitData` so `onPause` leaves the unlocked view in place
	 * during playback.
	 */
	private class VideosItemClickListener implements OnItemClickListener {
		private List<MediaFile> list;

		public VideosItemClickListener(List<MediaFile> list) {
			this.list = list;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String[] urls = new String[list.size()];
			for (int j = 0; j < list.size(); j++) {
				urls[j] = list.get(j).getMediaFilePath();
			}
			needInitData = false;
			Intent intent = new Intent(getActivity(), FonePlayerActivity.class);
			intent.putExtra("from", 6);
			intent.putExtra("index", position);
			intent.putExtra("urls", urls);
			getActivity().startActivity(intent);
		}

	}

	/**
	 * Handles the cancel and save buttons and taps on the PIN row.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clears all digits and greys both buttons, optionally asks the activity to scroll back to
		// `mFromPageId`, and then hides the keypad.
		case R.id.tv_local_cancle:
			for (EditText et : mEditTexts) {
				et.setText(null);
			}
			numbers.clear();
			tv_cancle.setClickable(false);
			tv_save.setClickable(false);
			tv_cancle.setTextColor(Color.GRAY);
			tv_save.setTextColor(Color.GRAY);
			if (shouldScrollBcakPage) {
				Message ScrollBcakPageMsg = mHandler.obtainMessage();
				ScrollBcakPageMsg.arg1 = mFromPageId;
				ScrollBcakPageMsg.arg2 = -1;
				ScrollBcakPageMsg.what = LocalActivity.MSG_SCROLL_VIEW_PAGER;
				ScrollBcakPageMsg.obj = LocalActivity.PAGE_PRIVATE_MEDIAS;// 表示跳转到的页面
				mHandler.sendMessage(ScrollBcakPageMsg);
			}
			hideKeyBoardView();
			break;
		// Joins the trimmed text of the four fields and stores it only if it is exactly four
		// characters. Example: "1", "2", "3" and "" give "123", which has length 3, so it is
		// rejected and the fields are cleared. `numbers` is cleared in both cases.
		case R.id.tv_local_save:
			StringBuilder builder = new StringBuilder();
			for (EditText et : mEditTexts) {
				builder.append(et.getText().toString().trim());
			}
			numbers.clear();
			String password = builder.toString();
			if (password.length() == 4) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(LOCAL_PASSWORD, password);
				editor.commit();
				// Re-reads the PIN, which sets `hasPassword` and the INPUT_PASSWORD_VIEW stage;
				// `showPrivateVideosView()` then moves straight on to the list or empty panel.
				hasPassWord();
				Toast.makeText(getActivity(), "密码保存成功",
						Toast.LENGTH_SHORT).show();
				showPrivateVideosView();
				if (shouldEncrptyMedia) {
					Message msg = mHandler.obtainMessage();
					msg.what = LocalActivity.MSG_ENCRYPT_MEDIA;
					msg.arg1 = mFromPageId;
					msg.arg2 = mEncrptyMediaPosition;
					mHandler.sendMessage(msg);
					shouldEncrptyMedia = false;
					// Shows the list directly, assuming the encrypt request will add the item,
					// instead of waiting for `notifyData`.
					rl_no_password_video.setVisibility(View.GONE);
					lv_local_private_videos.setVisibility(View.VISIBLE);
				}
			} else {
				Toast.makeText(getActivity(), "请输入四位密码",
						Toast.LENGTH_SHORT).show();
				for (EditText et : mEditTexts) {
					et.setText(null);
				}
			}
			break;
		// Tapping the PIN row opens the keypad; the save bar is shown only in the no-library
		// stage, where a new PIN is being set.
		case R.id.ll_password:
			if (mCurrentViewID == NO_LIBRARY_VIEW) {
				ll_local_save_bottom.setVisibility(View.VISIBLE);
			} else {
				ll_local_save_bottom.setVisibility(View.GONE);
			}
			private_all_bottom.setVisibility(View.VISIBLE);
			keyBoardView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the preferences into `sp`, which save and the watcher later use, so this must run
	 * before either. The fields are cleared before `hasPassword` changes, so the fourth-field
	 * watcher runs with the previous flag. It then sets the flag, the stage, the checkbox and some
	 * panel visibility to match whether a PIN exists.
	 */
	private void hasPassWord() {
		sp = getActivity().getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		localPassword = sp.getString(LOCAL_PASSWORD, null);
		for (EditText et : mEditTexts) {
			et.setText(null);
		}
		if (localPassword != null) {
			hasPassword = true;
			rl_local_no_library.setVisibility(View.GONE);
			private_all_bottom.setVisibility(View.GONE);
			String desc = getResources().getString(
					R.string.local_input_password);
			tv_private_password_desc.setText(desc);
			mCurrentViewID = INPUT_PASSWORD_VIEW;
			cb_local_private_switch.setChecked(true);
		} else {
			hasPassword = false;
			mCurrentViewID = NO_LIBRARY_VIEW;
			private_all_bottom.setVisibility(View.GONE);
			rl_local_no_library.setVisibility(View.VISIBLE);
			keyBoardView.setVisibility(View.GONE);
			ll_local_save_bottom.setVisibility(View.VISIBLE);
			cb_local_private_switch.setChecked(false);
			rl_input_password.setVisibility(View.GONE);
		}
	}

	/**
	 * Cancel hides the keypad. Delete drops the last digit and rewrites all four fields from
	 * `numbers`. Any other id is treated as a digit key.
	 */
	private class KeyBoardClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.num_cancle:
				hideKeyBoardView();
				break;
			case R.id.num_delete:
				if (numbers.size() > 0) {
					numbers.remove(numbers.size() - 1);
				}
				for (int index = 0; index < 4; index++) {
					if (numbers.size() > index) {
						mEditTexts.get(index).setText(numbers.get(index));
					} else {
						mEditTexts.get(index).setText(null);
					}
				}
				break;
			default:
				// The digit is the button's label text, so label and key must match.
				Button btn = (Button) keyBoardView.findViewById(v.getId());
				L.i(TAG, "number size:" + numbers.size());
				if (numbers.size() < 4) {
					numbers.add(btn.getText().toString());
					// Fields are rewritten from index 0; the fourth field is written only once
					// `numbers` holds four entries, which is what sets off the watcher.
					for (int i = 0; i < numbers.size(); i++) {
						mEditTexts.get(i).setText(numbers.get(i));
					}
				}
				break;
			}
		}
	}

	/**
	 * Checking resumes the current stage and wipes any typed digits. Unchecking shows the
	 * no-library panel if no PIN exists; otherwise it asks for the PIN to close the library.
	 */
	private class CheckBoxChangeListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				isCanclePassWord = false;
				if (mCurrentViewID == NO_LIBRARY_VIEW) {
					changeViewMode(PRIVATE_MODE_SET_PASSWORD);
				} else if (mCurrentViewID == INPUT_PASSWORD_VIEW) {
					changeViewMode(PRIVATE_MODE_INPUT_PASSWORD);
				} else if (mCurrentViewID == SHOW_PRIVATE_VIDEOS_VIEW) {
					keyBoardView.setVisibility(View.GONE);
					showPrivateVideosView();
				}
				numbers.clear();
				for (int i = 0; i < 4; i++) {
					mEditTexts.get(i).setText(null);
				}
			} else {
				isCanclePassWord = true;
				if (mCurrentViewID == NO_LIBRARY_VIEW) {
					changeViewMode(PRIVATE_MODE_NO_LIBRARY);
				} else {
					changeViewMode(PRIVATE_MODE_CLOSE_LIBRARY);
				}
			}
		}
	}

	/**
	 * Asks the activity to reload private media; without a handler it only logs.
	 */
	private void getPrivateMedia() {
		if (mHandler == null) {
			L.i(TAG, "getPrivateMedia", "mHandler:" + mHandler);
		} else {
			mHandler.sendEmptyMessage(LocalActivity.MSG_GET_PRIVATE_MEDIA);
		}
	}

	/**
	 * Requires a non-null list; the second test is the exact complement of the first, so one of
	 * the two modes is always applied.
	 */
	private void showPrivateVideosView() {
		if (mPrivateVideos.size() > 0) {
			changeViewMode(PRIVATE_MODE_HAS_PRIVATE_MEDIA);
		} else if (mPrivateVideos.size() <= 0) {
			changeViewMode(PRIVATE_MODE_NO_PRIVATE_MEDIA);
		}
	}

	public boolean getKeyBoardisVisible() {
		return keyBoardView != null
				&& keyBoardView.getVisibility() == View.VISIBLE;
	}

	/**
	 * With no PIN the save bar stays visible after hiding, so a freshly typed PIN can still be
	 * saved.
	 */
	public void hideKeyBoardView() {
		if (keyBoardView != null) {
			keyBoardView.setVisibility(View.GONE);
			if (hasPassword) {
				private_all_bottom.setVisibility(View.GONE);
			} else {
				private_all_bottom.setVisibility(View.VISIBLE);
				ll_local_save_bottom.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Watches the fourth PIN field. With a PIN stored, it verifies the entry; otherwise it toggles
	 * the save and cancel buttons.
	 */
	private class EditTextWatcher implements TextWatcher {

		String beforeStr = null;
		String afterStr = null;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Recorded before each edit so `afterTextChanged` can detect the
			// empty-to-one-character transition.
			beforeStr = s.toString().trim();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (hasPassword) {
				afterStr = s.toString();
				// Only the fourth digit being typed triggers a check. Example: "" becoming "7"
				// checks the PIN, while "7" becoming "" (delete or clear) does not.
				if (beforeStr.length() == 0 && afterStr.length() == 1) {
					StringBuilder builder = new StringBuilder();
					for (EditText et : mEditTexts) {
						builder.append(et.getText().toString().trim());
					}
					String password = builder.toString();
					if (password.equals(localPassword)) {
						// Closing the library asks the activity to decode every private file if
						// there are any, then writes a null PIN so `hasPassWord()` sees none and
						// the no-library panel is shown.
						if (isCanclePassWord) {
							if (mPrivateVideos.size() > 0) {
								Message message = mHandler.obtainMessage();
								message.what = LocalActivity.MSG_DECODE_ALL_MEDIA;
								mHandler.sendMessage(message);
							}
							SharedPreferences.Editor editor = sp.edit();
							editor.putString(LOCAL_PASSWORD, null);
							editor.commit();
							hasPassWord();
							isCanclePassWord = false;
							changeViewMode(PRIVATE_MODE_NO_LIBRARY);
						} else {
							// Unlocking requests a fresh media list and shows the list or the
							// empty panel; the stage is set after so the checkbox and `notifyData`
							// treat the list as open.
							getPrivateMedia();
							keyBoardView.setVisibility(View.GONE);
							showPrivateVideosView();
							mCurrentViewID = SHOW_PRIVATE_VIDEOS_VIEW;
						}
						numbers.clear();
						for (int i = 0; i < mEditTexts.size(); i++) {
							mEditTexts.get(i).setText(null);
						}
					} else {
						// A wrong PIN clears every digit so the next attempt starts from the first
						// field.
						numbers.clear();
						for (int i = 0; i < mEditTexts.size(); i++) {
							mEditTexts.get(i).setText(null);
						}
						Toast.makeText(getActivity(), "密码输入错误",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// While setting a PIN, save and cancel become active only at exactly four digits;
				// deleting below four greys them again.
				if (numbers.size() == 4) {
					tv_cancle.setClickable(true);
					tv_save.setClickable(true);
					tv_save.setTextColor(getResources().getColor(R.color.tv_normal));
					tv_cancle.setTextColor(getResources()
							.getColor(R.color.tv_normal));
				} else {
					tv_cancle.setClickable(false);
					tv_save.setClickable(false);
					tv_cancle.setTextColor(Color.GRAY);
					tv_save.setTextColor(Color.GRAY);
				}
			}
		}

	}

	/**
	 * Resets to the initial mode before pausing unless the player was just started, so coming back
	 * shows the PIN prompt when a PIN exists.
	 */
	@Override
	public void onPause() {
		if (needInitData) {
			initData();
		}
		super.onPause();
	}
}
