/* Stand-in for the Sohu native player SDK (its native library is not available here): only the members the project calls; it plays through android.media.MediaPlayer. */
package com.sohu.player;

/**
 * Events of the native player.
 */
public interface SohuMediaPlayerListener {
    void onBufferingUpdate(int percent);

    void onPrepared();

    void onError(int what, int extra);

    void onCompletion();

    void onVideoSizeChanged(int width, int height);

    void onCatonReport(String info);
}
