package com.letv.sdk.onehundredtv.video.play;

import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evraren.player.R;
import com.letv.sdk.onehundredtv.video.IVideo;
import com.letv.sdk.onehundredtv.video.play.impl.BasePlayActivity;
import com.letv.sdk.onehundredtv.video.play.utils.LetvTools;
import com.letv.sdk.onehundredtv.video.play.utils.NetWorkTypeUtils;

/**
 * The full-screen controls of the LeTV player (top: back, title, network, battery, clock; bottom:
 * play/pause, progress, download), shown in the activity's upper layer.
 */
public class PlayAlbumFullController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private static PlayAlbumController playAlbumController;

	/** the album controller on screen, or null */
	public static PlayAlbumController getPlayAlbumController() {
		return playAlbumController;
	}

	private final PlayAlbumController controller;
	private final BasePlayActivity activity;
	private final TextView title, time, net, battery, play, progressText, download, message;
	private final SeekBar seekBar;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean tracking;
	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			int position = tracking ? seekBar.getProgress() : activity.getPlayFragment().getCurrentPosition();
			seekBar.setProgress(position);
			progressText.setText(LetvTools.getNumberTime(position / 1000) + "/"
					+ LetvTools.getNumberTime(seekBar.getMax() / 1000));
			handler.postDelayed(this, 1000);
		}
	};

	public PlayAlbumFullController(PlayAlbumController controller, BasePlayActivity activity) {
		playAlbumController = controller;
		this.controller = controller;
		this.activity = activity;
		View root = LayoutInflater.from(activity).inflate(R.layout.detailplay_full_controller, activity.getPlayUpper(), false);
		activity.getPlayUpper().addView(root);
		title = (TextView) root.findViewById(R.id.full_title);
		time = (TextView) root.findViewById(R.id.full_time);
		net = (TextView) root.findViewById(R.id.full_net);
		battery = (TextView) root.findViewById(R.id.full_battery);
		play = (TextView) root.findViewById(R.id.full_play);
		progressText = (TextView) root.findViewById(R.id.full_progress_text);
		download = (TextView) root.findViewById(R.id.full_download);
		message = (TextView) root.findViewById(R.id.play_loading_message);
		seekBar = (SeekBar) root.findViewById(R.id.full_play_seekbar);
		root.findViewById(R.id.full_back).setOnClickListener(this);
		play.setOnClickListener(this);
		download.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		updateTime();
		updateNet();
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void showMessage(String text) {
		message.setText(text);
		message.setVisibility(View.VISIBLE);
	}

	void onPlaying(int duration) {
		message.setVisibility(View.GONE);
		seekBar.setMax(duration);
		resume();
	}

	public void pause() {
		play.setText("播放");
		handler.removeCallbacks(progressUpdater);
	}

	void resume() {
		play.setText("暂停");
		handler.removeCallbacks(progressUpdater);
		handler.post(progressUpdater);
	}

	/** shows the download state (IVideo.DOWNLOAD_*) */
	public void download(int state) {
		if (state == IVideo.DOWNLOAD_DONE) {
			download.setText("已下载");
		} else if (state == IVideo.DOWNLOAD_ONGOING) {
			download.setText("下载中");
		} else if (state == IVideo.DOWNLOAD_PAUSED) {
			download.setText("已暂停");
		} else if (state == IVideo.DOWNLOAD_FAILURE) {
			download.setText("下载失败");
		} else {
			download.setText("下载");
		}
	}

	public void setDownLoadShow(boolean show) {
		download.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	void updateTime() {
		time.setText(DateFormat.format("HH:mm", System.currentTimeMillis()));
	}

	void updateNet() {
		NetworkInfo info = NetWorkTypeUtils.getAvailableNetWorkInfo();
		net.setText(info == null ? "无网络" : info.getTypeName());
	}

	void updateBattery(int power) {
		battery.setText(power + "%");
	}

	void release() {
		handler.removeCallbacks(progressUpdater);
		if (playAlbumController == controller) {
			playAlbumController = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.full_back) {
			controller.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		} else if (v == play) {
			controller.togglePlay();
		} else if (v == download) {
			controller.download();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		tracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		tracking = false;
		controller.seekTo(seekBar.getProgress());
	}
}
