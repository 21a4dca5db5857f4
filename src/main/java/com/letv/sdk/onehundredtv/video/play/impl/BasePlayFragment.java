package com.letv.sdk.onehundredtv.video.play.impl;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * The video surface of the LeTV player: plays a url on a VideoView and tells the controller what happens.
 */
public class BasePlayFragment extends Fragment {

	public interface OnStateChangeListener {
		void onPrepared(int duration);

		void onCompletion();

		void onError(int what);
	}

	private VideoView videoView;
	private OnStateChangeListener stateChangeListener;
	/** true: after onResume, playback is not sought back to where it was paused */
	private boolean notResumeSeek;
	private int pausedPosition = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		videoView = new VideoView(getActivity());
		root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (stateChangeListener != null) {
					stateChangeListener.onPrepared(mp.getDuration());
				}
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (stateChangeListener != null) {
					stateChangeListener.onCompletion();
				}
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (stateChangeListener != null) {
					stateChangeListener.onError(what);
				}
				return true;
			}
		});
		return root;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (videoView.isPlaying()) {
			pausedPosition = videoView.getCurrentPosition();
			videoView.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pausedPosition >= 0) {
			if (!notResumeSeek) {
				videoView.seekTo(pausedPosition);
			}
			videoView.start();
			pausedPosition = -1;
		}
	}

	public void setStateChangeListener(OnStateChangeListener listener) {
		this.stateChangeListener = listener;
	}

	public void setNotResumeSeek(boolean notResumeSeek) {
		this.notResumeSeek = notResumeSeek;
	}

	public void play(String url) {
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
	}

	public void start() {
		videoView.start();
	}

	public void pause() {
		if (videoView.isPlaying()) {
			videoView.pause();
		}
	}

	public void seekTo(int msec) {
		videoView.seekTo(msec);
	}

	public void stopPlayback() {
		videoView.stopPlayback();
	}

	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	public int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	public VideoView getVideoView() {
		return videoView;
	}
}
