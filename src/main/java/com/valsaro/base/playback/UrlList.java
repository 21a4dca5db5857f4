package com.valsaro.base.playback;

import com.sohu.player.SohuMediaPlayer;
import com.valsaro.base.playback.holder.PlayerHolder;
import com.valsaro.base.playback.stream.StreamEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The streams of one play, and the one chosen to play.
 */
public class UrlList {

    private final List<PlayerHolder> holders = new ArrayList<PlayerHolder>();

    private PlayerHolder current;

    public void add(String url, UrlFormat urlFormat, Definition definition, NetworkMode mode) {
        StreamEntry.Info info = new StreamEntry.Info();
        info.url = url;
        info.definition = definition;
        info.streamType = mode == NetworkMode.LIVE ? StreamType.LIVE : StreamType.VOD;
        info.format = urlFormat == UrlFormat.M3U8 ? VideoFormat.M3U8 : VideoFormat.MPEG4;
        // multi-part streams are joined only by the native player
        add(new PlayerHolder(mode == NetworkMode.MULTI_NET ? 1 : 0, info));
    }

    public void add(PlayerHolder holder) {
        holders.add(holder);
    }

    public void clear() {
        holders.clear();
        current = null;
    }

    public boolean isEmpty() {
        return holders.isEmpty();
    }

    /** Drops the streams that no player here can play. */
    public void prepare() {
        if (!SohuMediaPlayer.isSupportSohuPlayer()) {
            for (int i = holders.size() - 1; i >= 0; i--) {
                if (holders.get(i).playerType == 1) {
                    holders.remove(i);
                }
            }
        }
    }

    /** A local stream of this definition, else of the nearest lower one, else the first local one. */
    public PlayerHolder find(Definition definition) {
        PlayerHolder holder = search(definition, false);
        if (holder != null) {
            current = holder;
        }
        return holder;
    }

    /** The stream of exactly this definition for this kind of player. */
    public PlayerHolder findByPlayerType(Definition definition, int playerType) {
        for (PlayerHolder holder : holders) {
            if (holder.playerType == playerType && holder.source.definition == definition) {
                current = holder;
                return holder;
            }
        }
        return null;
    }

    /** Like find, over the streams of every kind of player. */
    public PlayerHolder findFallback(Definition definition) {
        return search(definition, true);
    }

    private PlayerHolder search(Definition definition, boolean anyType) {
        Definition[] order = Definition.values();
        int start = definition.ordinal() < Definition.UNCERTAINTY.ordinal() ? definition.ordinal() : order.length - 2;
        for (int i = start; i >= 0; i--) {
            for (PlayerHolder holder : holders) {
                if ((anyType || holder.playerType != 2) && holder.source.definition == order[i]) {
                    return holder;
                }
            }
        }
        for (PlayerHolder holder : holders) {
            if (anyType || holder.playerType != 2) {
                return holder;
            }
        }
        return null;
    }

    /** The definitions the kind of player now chosen can play. */
    public List<Definition> getDefinitions() {
        int type = current == null ? 0 : current.playerType;
        List<Definition> result = new ArrayList<Definition>();
        for (PlayerHolder holder : holders) {
            if (holder.playerType == type && !result.contains(holder.source.definition)) {
                result.add(holder.source.definition);
            }
        }
        return result;
    }

    public List<Definition> getAllDefinitions() {
        List<Definition> result = new ArrayList<Definition>();
        for (PlayerHolder holder : holders) {
            if (!result.contains(holder.source.definition)) {
                result.add(holder.source.definition);
            }
        }
        return result;
    }

    public PlayerHolder getCurrentHolder() {
        return current;
    }

    public StreamEntry getCurrent() {
        return current;
    }
}
