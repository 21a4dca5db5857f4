package com.evraren.player;

import android.media.MediaPlayer;
import android.view.SurfaceView;

/**
 * The system player (FonePlayer mode 2): android.media.MediaPlayer drawing on the SurfaceView the
 * player form hands in, starting at m_lPlayStartPos.
 */
public class AndroidPlayer {
	/** Where the next opened media starts, in ms. */
	public static int m_lPlayStartPos;
	/** Where a re-opened player resumes, in ms; cleared once the form has sought there. */
	public static int m_lPlayReStartPos;

	private static AndroidPlayer mInstance;
	private static SurfaceView mSurfaceView;
	MediaPlayer mPlayer;

	public static synchronized AndroidPlayer getInstance() {
		if (mInstance == null)
			mInstance = new AndroidPlayer();
		return mInstance;
	}

	public static void Uim_Set_Player_Surface(SurfaceView view) {
		mSurfaceView = view;
	}

	/**
	 * A new MediaPlayer for the next media, shown on the surface handed in; the previous one is
	 * released.
	 */
	public MediaPlayer create() {
		release();
		mPlayer = new MediaPlayer();
		if (mSurfaceView != null && mSurfaceView.getHolder().getSurface() != null
				&& mSurfaceView.getHolder().getSurface().isValid())
			mPlayer.setDisplay(mSurfaceView.getHolder());
		return mPlayer;
	}

	public void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	public int getVideoWidth() {
		return mPlayer == null ? 0 : mPlayer.getVideoWidth();
	}

	public int getVideoHeight() {
		return mPlayer == null ? 0 : mPlayer.getVideoHeight();
	}

	public int media_get_total_playpos() {
		return mPlayer == null ? 0 : mPlayer.getDuration();
	}
}
