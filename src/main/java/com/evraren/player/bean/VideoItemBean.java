/*
 * Holds one video's name, picture and link and serves as the element type of NearPerson.videos.
 * CommonBean exposes it, and it has no table mapping.
 */
package com.evraren.player.bean;

public class VideoItemBean implements CommonBean {
    public String name;
    public String pic;
    public String url;

    @Override
    public String name() {
        return name;
    }

    @Override
    public String picUrl() {
        return pic;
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
        // url "u" gives "u&tv=1", and a null url gives "null&tv=1".
        return url + "&tv=1";
    }

    @Override
    public String update() {
        return null;
    }

    @Override
    public String toString() {
        return "VideoItemBean{" + "name='" + name + '\'' + ", pic='" + pic + '\'' + ", url='" + url + '\'' + '}';
    }
}
