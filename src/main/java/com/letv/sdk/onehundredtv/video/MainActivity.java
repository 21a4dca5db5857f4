/*
 * Demo host activity that wires itself into LetvSdk and starts playback, either from intent extras
 * or from three test buttons. onCreate registers a ContextCallback, a direct context and the event
 * callback before any play() call, since play() does nothing without a context. Button 1 parses
 * one ID and plays another in standard definition. Button 2 plays a fresh video with the download
 * button hidden. Button 3 only parses with the mp4 format and sets HD for later plays.
 */
package com.letv.sdk.onehundredtv.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.evraren.player.R;
import com.letv.sdk.onehundredtv.video.play.async.LetvParseRef;
import com.letv.sdk.onehundredtv.video.play.dao.PreferencesManager;

public class MainActivity extends Activity {

	private Handler mHandler = new Handler();

	/**
	 * Shared between the intent path and button 1, so fields set by one persist into the other.
	 */
	IVideo video;

	/**
	 * Events are matched with an if chain because the IDs are not compile-time constants. A failed
	 * parse reports EVENT_DLNA_PLAY with a null video.
	 */
	private BDVideoPartner.Callback cb = new BDVideoPartner.Callback() {

		@Override
		public void onEvent(int eventID, String action, IVideo video) {
			System.out.println("video.play==" + (video == null ? null : video.mPlayUrl));
			if (eventID == BDVideoPartner.EVENT_PLAY_START) {
				System.out.println(video.mPlayUrl);

			} else if (eventID == BDVideoPartner.EVENT_PLAY_PAUSE) {
				// Re-points the SDK's stored context at this activity when playback pauses.
				LetvSdk.getInstance().setConetxt(MainActivity.this);

			} else if (eventID == BDVideoPartner.EVENT_PLAY_STOP) {
				System.out.println("com.htc.china.videos.intent.play_finished");

			} else if (eventID == BDVideoPartner.EVENT_PLAY_RESUME) {

			} else if (eventID == BDVideoPartner.EVENT_PLAY_NEXT) {

			} else if (eventID == BDVideoPartner.EVENT_PLAY_PREV) {

			} else if (eventID == BDVideoPartner.EVENT_FAVORITE) {

			} else if (eventID == BDVideoPartner.EVENT_FAVORITE_CANCEL) {

			} else if (eventID == BDVideoPartner.EVENT_START_DOWNLOAD) {
				// Tells the open player's controller that the download is ongoing; LetvSdk ignores
				// this if no controller exists.
				LetvSdk.getInstance().changeDownState(IVideo.DOWNLOAD_ONGOING);
				System.out.println("cao==" + video.mDownloadUrl);

			} else if (eventID == BDVideoPartner.EVENT_PLAY_PREV) {

			} else if (eventID == BDVideoPartner.EVENT_CONTEXT) {

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		LetvSdk.getInstance().setCallback(new LetvSdk.ContextCallback() {

			@Override
			public Context getContext() {
				System.out.println(" MainActivity.this getContext() ");
				return MainActivity.this;
			}
		});
		// 必须设置 在启动 播放器之前 最后设置
		LetvSdk.getInstance().setConetxt(this);
		LetvSdk.getInstance().registerCallBack(cb);

		LetvSdk.getInstance().getContext();

		Intent intent = getIntent();
		// 255 maps to full brightness, 1.0.
		ButtonToggle.setScreenBrightness(MainActivity.this, 255);

		if (intent != null) {
			Bundle b = intent.getExtras();
			if (b != null) {
				// Returns only when none of the five keys is present, which also skips wiring the
				// buttons below. With any one key present, missing values read as null from
				// getString or 0 from getInt.
				if (!b.containsKey("uid") && !b.containsKey("source") && !b.containsKey("video_id") && !b.containsKey("episode_id") && !b.containsKey("start_pos")) {
					return;
				}
				String uid = b.getString("uid");
				int source = b.getInt("source");
				String video_id = b.getString("video_id");
				int start_pos = b.getInt("start_pos");
				if (video == null) {
					video = new IVideo();
				}
				// video_id is parsed as an int and widened into the long vID; start_pos becomes
				// the resume position mCurrentTime.
				video.vID = Integer.parseInt(video_id);
				video.mCurrentTime = start_pos;
				video.mUid = uid;
				video.mSource = source;
				LetvSdk.getInstance().play(MainActivity.this, video);
			}
		}

		this.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// video is created once and reused across clicks, so earlier field values
				// persist.
				if (video == null)
					video = new IVideo();
				// The parse runs with cb for ID 1800348 while playback starts right away for vID
				// 2100756, so the two requests are independent.
				LetvParseRef.getInstance().parseRefByMmid(MainActivity.this,1800348, LetvParseRef.BdAction.DOWNLOAD, cb);
				video.vID = 2100756;
				video.mCurrentTime = 10;
				video.mIsFavorite = true;
				
				
				
				// Forces standard definition for this play, overriding the default that initPlay
				// may set only on first use.
				PreferencesManager.getInstance().setIsPlayHd(false);
				LetvSdk.getInstance().play(MainActivity.this, video);
				
			}
		});
		this.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh IVideo on each click, so no field values carry over from earlier plays.
				IVideo video = new IVideo();
				video.vID = 1918595;
				video.mCurrentTime = 2000;
				video.isShowDownload=false;
				LetvSdk.getInstance().play(MainActivity.this, video);
			}
		});
		this.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LetvParseRef.getInstance().parseRefVidByQiHu(MainActivity.this,
						1607678, LetvParseRef.BdAction.DOWNLOAD, cb,"mp4");
				// Only stores the HD preference for the next play; no playback starts here.
				PreferencesManager.getInstance().setIsPlayHd(true);

				
				
			}
		});
		

	}
}
