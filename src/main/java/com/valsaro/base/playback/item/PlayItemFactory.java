package com.valsaro.base.playback.item;

import com.valsaro.sdk.entity.SohuPlayitemBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the application's item builders into play items and back.
 */
class PlayItemFactory {

    /** Builder type 1 plays a uri as it is, 2 a live channel, 3 a video of an album. */
    static PlayItem fromBuilder(SohuPlayitemBuilder builder) {
        PlayItem item;
        if (builder.getType() == 1) {
            item = new UriPlayItem(builder.getId(), builder.getUri());
        } else if (builder.getType() == 2) {
            item = new LiveItem(builder.getId()).setLiveId(builder.getLiveId()).setUrl(builder.getUri());
        } else {
            item = new PlayItem2(builder.getId(), builder.getAid(), builder.getVid()).setNetMode(builder.getSite());
        }
        item.setTitle2(builder.getTitle())
                .setPoster2(builder.getPoster())
                .setSummary2(builder.getSummary())
                .setStartPosition2(builder.getStartPosition())
                .setReserved2(builder.getReserved())
                .setVideoSource2(builder.getVideoSource());
        if (builder.isUserPlay()) {
            item.setSourceKey("1300020001");
        }
        return item;
    }

    static ArrayList<PlayItem> fromBuilders(List<SohuPlayitemBuilder> builders) {
        ArrayList<PlayItem> items = new ArrayList<PlayItem>();
        if (builders != null) {
            for (SohuPlayitemBuilder builder : builders) {
                items.add(fromBuilder(builder));
            }
        }
        return items;
    }

    static ArrayList<SohuPlayitemBuilder> toBuilders(List<PlayItem> items) {
        ArrayList<SohuPlayitemBuilder> builders = new ArrayList<SohuPlayitemBuilder>();
        if (items != null) {
            for (PlayItem item : items) {
                builders.add(item.toBuilder());
            }
        }
        return builders;
    }
}
