package com.valsaro.base.playback.item;

import com.valsaro.sdk.entity.SohuPlayitemBuilder;

import java.util.ArrayList;

/**
 * A playlist (0 input, 1 album, 2 relative) changed.
 */
public interface PlaylistListener {
    void onPlaylistUpdated(ArrayList<SohuPlayitemBuilder> list, int type, boolean canLoadMore, boolean reversed);
}
