package com.valsaro.sdk.entity;

import android.os.Bundle;

/**
 * What the application asks the player to play: a uri (type 1), a live channel (type 2) or a
 * video of an album (type 3), with its title, poster and start position.
 */
public class SohuPlayitemBuilder {

    private final int type;
    private String id;
    private String uri;
    private long aid = -1;
    private long vid = -1;
    private int liveId;
    private String title;
    private String poster;
    private String summary;
    private int startPosition;
    private Bundle reserved;
    private String videoSource;
    private int site = 1;
    private boolean userPlay;

    public SohuPlayitemBuilder(String id, String uri) {
        this.type = 1;
        this.id = id;
        this.uri = uri;
    }

    public SohuPlayitemBuilder(String title, int liveId) {
        this.type = 2;
        this.id = title;
        this.title = title;
        this.liveId = liveId;
    }

    /** Pass -1 for an unknown aid or vid. */
    public SohuPlayitemBuilder(String id, long aid, long vid) {
        this.type = 3;
        this.id = id;
        this.aid = aid;
        this.vid = vid;
    }

    public SohuPlayitemBuilder setUri(String uri) {
        this.uri = uri;
        return this;
    }

    public SohuPlayitemBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public SohuPlayitemBuilder setPoster(String poster) {
        this.poster = poster;
        return this;
    }

    public SohuPlayitemBuilder setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    /** Seconds from the start. */
    public SohuPlayitemBuilder setStartPosition(int startPosition) {
        this.startPosition = startPosition;
        return this;
    }

    public SohuPlayitemBuilder setReserved(Bundle reserved) {
        this.reserved = reserved;
        return this;
    }

    public SohuPlayitemBuilder setVideoSource(String videoSource) {
        this.videoSource = videoSource;
        return this;
    }

    public SohuPlayitemBuilder setSite(int site) {
        this.site = site;
        return this;
    }

    /** Marks the item as chosen by the user rather than played on by itself. */
    public SohuPlayitemBuilder setUserPlay() {
        this.userPlay = true;
        return this;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public long getAid() {
        return aid;
    }

    public long getVid() {
        return vid;
    }

    public int getLiveId() {
        return liveId;
    }

    public String getTitle() {
        return title;
    }

    public String getPoster() {
        return poster;
    }

    public String getSummary() {
        return summary;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public Bundle getReserved() {
        return reserved;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public int getSite() {
        return site;
    }

    public boolean isUserPlay() {
        return userPlay;
    }
}
