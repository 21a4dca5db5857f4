/*
 * Runs PlayerManager's playback control messages on the handler's thread. The ad-finish codes stop
 * playback and then either refresh data or start the main video. The other codes stop the current
 * play and request data of a given kind, with a bundle of flags. The remote-disconnect code
 * switches back to normal mode and plays locally. Most cases share one timestamp, so such a
 * message arriving within a second of the last accepted one is dropped.
 */
package com.valsaro.base.playback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.valsaro.base.log.LogManager;
import com.valsaro.base.utils.AppContext;
import com.valsaro.base.utils.ClockUtils;

/**
 * Event Callback Handler
 */
 class PlayerEventHandler extends Handler {

    final PlayerManager playerManager;

    /**
     * -1 until the first accepted event; it is shared by all deduplicated cases, so two different
     * codes within 1 s also count as duplicates.
     */
    private long lastEventTime = -1;

    /**
     * Check if it's a duplicate event
     *
     * @return true if it is a duplicate event
     */
    private boolean isDuplicateEvent() {

        // The timestamp moves only on accepted events; e.g. events at 0, 600 and 1200 ms: 600 is
        // dropped, and 1200 is accepted because 1200 > 1000.
        if (lastEventTime < 0 || ClockUtils.now() - lastEventTime > 1000) {
            // Not a duplicate event
            lastEventTime = ClockUtils.now();
            return false;
        } else {
            // A duplicate event within 1s
            return true;
        }
    }

    public PlayerEventHandler(PlayerManager manager) {
        playerManager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // This code also releases the ad player and AdPlayer, then falls through to the branch
            // shared by the codes AdPlayer.finishAd posts.
            case 8388631:

                playerManager.releaseAdPlayer();
                playerManager.adPlayer.release();
                // fall through
            case 8388630:
                // fall through
            case 8388627:
                playerManager.stopInternal(false, false, 5);

                if (playerManager.needsDataRefresh()) {
                    // Refresh cache
                    LogManager.d("PlayerManager", "isExpired? true");
                    Bundle bundle = null;
                    // The refresh-false bundle is sent only when needContinue is set; otherwise
                    // requestData gets null.
                    if (playerManager.needContinue) {
                        bundle = new Bundle();
                        bundle.putBoolean("refresh", false);
                    }
                    playerManager.requestData(0,
                            playerManager, bundle);
                } else {
                    // Play resource data
                    LogManager.d("PlayerManager", "isExpired? false");
                    playerManager.startPlay();
                }

                break;
            case 8388624:
                if (!isDuplicateEvent()) {
                    // The decode type is reset before either the data refresh or the replay.
                    playerManager.resetDecodeType();
                    if (playerManager.needsDataRefresh()) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("refresh", false);
                        playerManager.requestData(0,
                                playerManager, bundle);
                    } else {
                        playerManager.stopInternal(true, true, 3);
                        playerManager.startPlay();
                    }
                }
                break;

            case 8388617:
                if (!isDuplicateEvent()) {
                    playerManager.stopInternal(false, true, 3);

                    Bundle bundle = new Bundle();
                    // The index and list type come from the message's arg1 and arg2.
                    bundle.putInt("index", msg.arg1);
                    bundle.putInt("listtype", msg.arg2);
                    bundle.putBoolean("is_auto", false);
                    playerManager.requestData(3,
                            playerManager, bundle);
                }
                break;

            case 8388615:

                if (!isDuplicateEvent()) {
                    // arg1 0 stops without the second flag and sends is_auto true; any other arg1
                    // stops with it set and sends is_auto false.
                    if (msg.arg1 == 0) {
                        playerManager.stopInternal(false, false, 3);

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_auto", true);
                        playerManager.requestData(1,
                                playerManager, bundle);
                    } else {
                        playerManager.stopInternal(false, true, 3);

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_auto", false);
                        playerManager.requestData(1, playerManager,
                                bundle);
                    }

                }

                break;
            case 8388616:
                if (!isDuplicateEvent()) {
                    playerManager.stopInternal(false, true, 3);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_auto", false);
                    playerManager.requestData(2,
                            playerManager, bundle);
                }

                break;
            case 8454148:
                // The position is read first, before stopInternal runs.
                playerManager.startTime = playerManager.player
                        .getCurrentPosition();
                playerManager.setPlayMode(PlayMode.NORMAL);// The mode changed to normal
                playerManager.notifyCallback(8454148, 0);
                playerManager.stopInternal(true, false, 1);
                Toast.makeText(AppContext.getContext(), "DLNA设备已断开 ",
                        Toast.LENGTH_SHORT).show();

                playerManager.startPlay();

                break;

		default:
			break;
		}
	}

}
