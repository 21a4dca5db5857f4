/*
 * Holds a person's name, icon, far text, link and VideoItemBean list. CommonBean exposes it with
 * icon as the picture. It has no Table annotation.
 */
package com.evraren.player.bean;

import java.util.ArrayList;

public class NearPerson implements CommonBean {
    public String name;
    public String icon;
    public String far;
    public String url;
    public ArrayList<VideoItemBean> videos;

    @Override
    public String toString() {
        // Prints only the number of videos, or null when the list is absent, and never the items.
        return "NearPerson{" + "name='" + name + '\'' + ", icon='" + icon + '\'' + ", far='" + far + '\'' + ", url='"
                + url + '\'' + ", videos=" + (videos == null ? "null" : videos.size()) + '}';
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String picUrl() {
        return icon;
    }

    @Override
    public String lastPlay() {
        return null;
    }

    @Override
    public String showAllString() {
        return toString();
    }

    @Override
    public int func() {
        return 0;
    }

    @Override
    public boolean isSingleMedia() {
        return false;
    }

    @Override
    public String jumpUrl() {
        // url "u" gives "u&tv=1".
        return url + "&tv=1";
    }

    @Override
    public String update() {
        return null;
    }
}
