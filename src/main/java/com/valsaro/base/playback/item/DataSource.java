package com.valsaro.base.playback.item;

import android.os.Bundle;

import com.valsaro.base.playback.PlayerCallback;
import com.valsaro.base.playback.PlayerManager;
import com.valsaro.sdk.entity.SohuPlayitemBuilder;

import java.util.ArrayList;

/**
 * The playlist behind the player engine: it finds the item to play and hands its play info on.
 */
public interface DataSource {
    void attach(PlayerManager manager);

    void setPlayerCallback(PlayerCallback callback);

    void setPlaylistListener(PlaylistListener listener);

    void setCallback(PlayerApi callback);

    void setListener(PlayerListener listener);

    void setCurrent(SohuPlayitemBuilder builder);

    void setKeyword(String keyword);

    void addItems(ArrayList<SohuPlayitemBuilder> playItems);

    void addItem(SohuPlayitemBuilder playItem);

    void setCurrentList(ArrayList<SohuPlayitemBuilder> builders, int index);

    boolean hasNext();

    boolean hasItemAt(int index);

    PlayItem peekCurrentItem();

    PlayItem getCurrentItem();

    /** True when the play info of the current item no longer holds at this position (s). */
    boolean isRefreshNeeded(int position);

    /** type 0 current, 1 next, 2 previous, 3 at index. */
    void request(int type, Bundle bundle);

    ArrayList getVideoList(int type);

    void requestVideoList(int type);

    void pause();

    void release();
}
