package com.valsaro.base.playback.holder;

import com.valsaro.base.player.PlayerBase;
import com.valsaro.base.player.PlayerFactory;
import com.valsaro.base.playback.stream.StreamEntry;

/**
 * A stream together with the kind of player that plays it: 0 the system player, 1 the Sohu
 * native player, 2 a DLNA renderer.
 */
public class PlayerHolder extends StreamEntry {

    public final int playerType;

    /** The same object as info. */
    public final Info source;

    public PlayerHolder(int playerType, Info source) {
        super(source);
        this.playerType = playerType;
        this.source = source;
    }

    /** A new player of this holder's kind. */
    public PlayerBase player() {
        return playerType == 1 ? PlayerFactory.createSohuPlayer() : PlayerFactory.createSystemPlayer();
    }
}
