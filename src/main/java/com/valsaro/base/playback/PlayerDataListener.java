package com.valsaro.base.playback;

import com.valsaro.base.playback.item.PlayerListener;
import com.valsaro.base.playback.item.PlaylistListener;

/**
 * Loading and playlist events of the data source.
 */
public interface PlayerDataListener extends PlayerListener, PlaylistListener {
}
