package com.valsaro.base.widget;

import com.valsaro.base.playback.item.PlayItem;

/**
 * Keeps the item now played for the pause-ad view; it tells whether that view is up.
 */
public class AdViewManager {

    private static AdViewManager instance;

    private PlayItem playItem;
    private boolean adShowing;

    public static synchronized AdViewManager getInstance() {
        if (instance == null) {
            instance = new AdViewManager();
        }
        return instance;
    }

    public void setPlayItem(PlayItem item) {
        if (item != playItem) {
            adShowing = false;
        }
        playItem = item;
    }

    public boolean isAdShowing() {
        return adShowing;
    }
}
