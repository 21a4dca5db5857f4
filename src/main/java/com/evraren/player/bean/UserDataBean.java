/*
 * Holds a video's id, order id, name, picture and link. The Table annotation keeps it in the
 * UserDataBean table, and CommonBean exposes it with vname as the name and vpic as the picture.
 */
package com.evraren.player.bean;

import com.evraren.player.util.Table;

/**
 * IF NOT EXISTS makes the statement do nothing when the table already exists. videoid is the id,
 * and all five columns are varchar.
 */
@Table(csql = "CREATE TABLE IF NOT EXISTS UserDataBean(_id INTEGER PRIMARY KEY ON CONFLICT REPLACE UNIQUE ON CONFLICT REPLACE"
        + ","
        + "videoid varchar" + ","
        + "orderid varchar" + ","
        + "vname varchar" + ","
        + "vpic varchar" + ","
        + "url varchar" +
        ")", fields = { "videoid", "orderid", "vname", "vpic", "url" }, id = "videoid", name = "UserDataBean")
public class UserDataBean implements CommonBean {
    public String videoid;

    public String orderid;

    public String vname;

    public String vpic;

    public String url;

    @Override
    public String name() {
        return vname;
    }

    @Override
    public String picUrl() {
        return vpic;
    }

    @Override
    public String lastPlay() {
        return null;
    }

    @Override
    public String showAllString() {
        // Returns null rather than the toString text.
        return null;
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

    @Override
    public String toString() {
        return "UserDataBean [videoid=" + videoid + ", orderid=" + orderid + ", vname=" + vname + ", vpic=" + vpic
                + ", url=" + url + "]";
    }
}
