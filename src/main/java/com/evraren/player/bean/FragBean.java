/*
 * One playlist fragment: its url, name, and the long values time and lastPlay, printed by
 * toString.
 */
package com.evraren.player.bean;

public class FragBean {
    public String url;
    public String name;
    public long time;
    public long lastPlay;

    @Override
    public String toString() {
        return "FragBean [url=" + url + ", name=" + name + ", time=" + time + ", lastPlay=" + lastPlay + "]";
    }

}
