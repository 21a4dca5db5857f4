/*
 * Builds the local-media navigation bar with picture, music, video and file buttons, where the
 * first three labels include how many files of that type the database holds. Counts live in the
 * static mCounts array, are filled by a background thread and are applied to the buttons when
 * REQ_MAIN_FORM_LOCAL_REFRESH_COUNT comes back through onMessage. Every push requests a recount,
 * and while FilesCache reports a scan a timer recounts every three seconds until the scan ends.
 * Focusing a button shows its tip text for two seconds.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.graphics.BitmapFactory;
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
import com.evraren.player.db.FileData;
import com.evraren.player.message.Enums;
import com.evraren.player.message.Event;
import com.evraren.player.util.FilesCache;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.SQLO;
import com.evraren.player.util.UIUtil;

import java.util.Timer;
import java.util.TimerTask;

@FormT(parent=FormMain.class,type=FormType.ONLY_TOP)
public class FormLocalNav extends Form {
	View mView;
	NavButtonList mNav;
	TextView mLabel;
	String[] labels;
	/**
	 * Static, so counts outlive a single form; index 0 holds pictures, 1 audio and 2 video,
	 * matching toScanCount.
	 */
	static int[] mCounts = new int[3];
	Timer mTimer;

	/**
	 * The only message it receives is what 200, posted from onFocus, which hides the tip label.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLabel.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	public void onCreate(Context context, Object value) {
		mView = LayoutInflater.from(context).inflate(
				R.layout.form_main_local_nav, null);
		mLabel = (TextView) mView.findViewById(R.id.form_local_tip_text);
		mLabel.setTextSize(UIUtil.getTextHeight1080p(36));
		labels = context.getResources().getStringArray(R.array.local_navs);
		BitmapFactory.decodeResource(context.getResources(),
				R.drawable.login_thirdparty_tencent);

		// The first three labels are formatted with their counts; the file button uses its plain
		// label and is never refreshed.
		NavImageButton[] itemS = new NavImageButton[] {
				new NavImageButton(context, 0, ResourceCache.getInstance().get(
						R.drawable.index_ico_img), getLabel(0)),
				new NavImageButton(context, 1, ResourceCache.getInstance().get(
						R.drawable.index_ico_music), getLabel(1)),
				new NavImageButton(context, 2, ResourceCache.getInstance().get(
						R.drawable.index_ico_video), getLabel(2)),
				new NavImageButton(context, 3, ResourceCache.getInstance().get(
						R.drawable.index_ico_file), labels[3])
		};

		mNav = (NavButtonList) mView.findViewById(R.id.form_local_nav);
		mNav.setButtons(itemS);
		mNav.setSelectedListener(new NavButtonList.IOnSelectedListener() {

			@Override
			public void onSelected(int i) {
				// The button index picks the Enums.MEDIA value with that ordinal, so button order
				// must match the enum order.
				FoneTv.sendMessage(Event.REQ_MAIN_FORM_LOCAL_NAV_SELECT,
						Enums.MEDIA.values()[i]);

			}

			@Override
			public void onFocus(int i) {
				// An index of -1 means no button has focus, so no tip is shown.
				if (i > -1) {
					String[] tips = mView.getResources().getStringArray(
							R.array.form_local_tips);
					mLabel.setText(tips[i]);
					mLabel.setVisibility(View.VISIBLE);
					// Removing the pending hide restarts the two-second window; focus moves at 0 s
					// and 1.5 s hide the tip at 3.5 s.
					handler.removeMessages(200);
					handler.sendEmptyMessageDelayed(200, 2000);
				}
			}
		});

		ResourceCache.getInstance().get(R.drawable.icon_native_bg);

		NavButtonList.mIndex = -1;
	}

	private String getLabel(int i) {
		return String.format(labels[i], mCounts[i]);
	}

	@Override
	public View getView() {
		return mView;
	}

	boolean visible;

	@Override
	public Object onMessage(Event ev, Object value) {
		switch (ev) {
		
		case REQ_MAIN_FORM_LOCAL_SCAN_COUNT:
			toScanCount();
			break;
		case REQ_MAIN_FORM_LOCAL_REFRESH_COUNT:
			// Runs over mCounts.length, which is 3, so only the three counted buttons get new
			// labels.
			for (int i = 0; i < mCounts.length; i++) {
				((NavImageButton)mNav.getChildAt(i)).mLabel = getLabel(i);
				mNav.getChildAt(i).invalidate();
			}
			mNav.invalidate();
			break;
		}
		return null;
	}

	public void onDestory() {
		super.onDestory();
	}

	@Override
	public void onPush() {
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_LOCAL_SCAN_COUNT);

		// visible is false on the first push, so focus is requested only on later pushes.
		if (visible) {
			mNav.requestFocus();
			mView.invalidate();
		}
		
		if(FilesCache.isScanning()){
			FoneTv.sendMessage(Event.REQ_TOAST, R.string.form_local_scan_tip);
			mTimer = new Timer();
			// Timer runs the task on its own thread, first after 3 s and then every 3 s; once
			// scanning has stopped it counts one last time and cancels itself.
			mTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					if(FilesCache.isScanning()){
						toScanCount();
					}else {
						toScanCount();
						toStopScan();
					}
				}
			}, 3000,3000);
		}
		visible = true;
		super.onPush();
	}

	/**
	 * Nothing is cancelled when no timer is running.
	 */
	protected void toStopScan() {
		if(mTimer!=null){
			mTimer.cancel();
		}
		mTimer=null;
	}

	public void onPop() {
		toStopScan();
		super.onPop();
	}

	/**
	 * Each call starts a new thread; the type column is compared with the MEDIA ordinal as a
	 * string, and the result is sent as a message rather than written to the views from this
	 * thread.
	 */
	private void toScanCount() {
		new Thread(){
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				String constraint="type=?";
				mCounts[0] = SQLO.getCount(FileData.class , constraint, new String[]{Enums.MEDIA.PIC.ordinal()+""});
				mCounts[1] = SQLO.getCount(FileData.class , constraint, new String[]{Enums.MEDIA.AUDIO.ordinal()+""});
				mCounts[2] = SQLO.getCount(FileData.class , constraint, new String[]{Enums.MEDIA.VIDEO.ordinal()+""});
				FoneTv.sendMessage(Event.REQ_MAIN_FORM_LOCAL_REFRESH_COUNT);
			};
		}.start();
	}

	@Override
	public void newValue(Object value) {
		super.newValue(value);
	}
}
