package com.valsaro.base.playback.item;

import com.valsaro.base.playback.PlayInfo;
import com.valsaro.base.playback.PlayMode;
import com.valsaro.base.playback.PlayerView;
import com.valsaro.sdk.AdvertStateCallback;

/**
 * What the data source and the application hand to the player engine.
 */
public interface PlayerApi {
    void setDataSource(DataSource dataSource);

    void setPlayInfo(PlayInfo playInfo);

    void setPlayItem(PlayItem playItem, int video);

    void setPlayMode(PlayMode playMode);

    void setView(PlayerView view);

    void setAdvertCallback(AdvertStateCallback callback);
}
