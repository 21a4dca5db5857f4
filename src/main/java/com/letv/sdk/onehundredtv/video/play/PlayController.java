package com.letv.sdk.onehundredtv.video.play;

import android.view.KeyEvent;

import com.letv.sdk.onehundredtv.video.play.impl.BasePlayActivity;

/**
 * What BasePlayActivity asks of the controller of its player.
 */
public abstract class PlayController implements BasePlayActivity.OnRelevantStateChangeListener {

	protected final BasePlayActivity activity;

	protected PlayController(BasePlayActivity activity) {
		this.activity = activity;
	}

	/** builds the controls and starts playing the SDK's video */
	public abstract void create();

	/** stops what is under way, before the activity takes a new intent */
	public abstract void format();

	public abstract void changeDirection(boolean isFull);

	public abstract boolean onKeyDown(int keyCode, KeyEvent event);

	public abstract void onDestroy();
}
