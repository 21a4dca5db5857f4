/* Stand-in for the Sohu native player SDK (its native library is not available here): only the members the project calls; it plays through android.media.MediaPlayer. */
package com.sohu.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The native player, one at a time. Supported only once its library has been loaded
 * (setSupportSohuPlayer), which never happens here.
 */
public class SohuMediaPlayer {

    private static SohuMediaPlayer instance;
    private static boolean supported = false;
    private static String libPath;

    private MediaPlayer player;
    private SohuMediaPlayerListener listener;
    private int startPos;

    public static synchronized SohuMediaPlayer getInstance() {
        if (instance == null) {
            instance = new SohuMediaPlayer();
        }
        return instance;
    }

    public static boolean isSupportSohuPlayer() {
        return supported;
    }

    public static void setSupportSohuPlayer(boolean support) {
        supported = support;
    }

    public static void setLibPath(String path) {
        libPath = path;
    }

    /** Version of the loaded native library; "" while none is loaded. */
    public static String getSohuPlayerVersionCode() {
        return supported ? String.valueOf(libPath) : "";
    }

    public void setDebugInfo(boolean debug) {
    }

    public void setTempPath(String path) {
    }

    public void setPacketRoot(String root, int sdkInt, int renderType) {
    }

    public void setPlayListener(SohuMediaPlayerListener listener) {
        this.listener = listener;
    }

    public void init(int width, int height) {
        release();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (startPos > 0) {
                    mp.seekTo(startPos);
                }
                if (listener != null) {
                    listener.onPrepared();
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (listener != null) {
                    listener.onBufferingUpdate(percent);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (listener != null) {
                    listener.onError(what, extra);
                }
                return true;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (listener != null) {
                    listener.onVideoSizeChanged(width, height);
                }
            }
        });
    }

    /** startPos in ms; type and decodeType choose the native decoder and mean nothing here. */
    public void setDataSource(String path, int startPos, int type, int decodeType) {
        this.startPos = startPos;
        try {
            player.setDataSource(path);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setDisplay(SurfaceView view) {
        player.setDisplay(view == null ? null : view.getHolder());
    }

    public void prepare(int startPos) {
        try {
            player.prepare();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void prepareAsync(int startPos) {
        player.prepareAsync();
    }

    public boolean play() {
        player.start();
        return true;
    }

    public boolean pause() {
        if (player.isPlaying()) {
            player.pause();
            return true;
        }
        return false;
    }

    public boolean stop() {
        try {
            player.stop();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    public int getPlayPostion() {
        return player.getCurrentPosition();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    /** Download speed of the native player's own loader; MediaPlayer does not tell it. */
    public int GetCurrentSpeed() {
        return 0;
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
