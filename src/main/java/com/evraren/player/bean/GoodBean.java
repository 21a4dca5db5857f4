/*
 * Holds a video's picture link, two links, name, id and time. The Table annotation stores it in
 * the GoodBean table, and CommonBean exposes it with vname as the name and lpic as the picture.
 */
package com.evraren.player.bean;

import com.evraren.player.util.Table;

/**
 * IF NOT EXISTS makes the statement do nothing when the table already exists. The annotation's id
 * is time.
 */
@Table(csql = "CREATE TABLE IF NOT EXISTS GoodBean(_id INTEGER PRIMARY KEY ON CONFLICT REPLACE UNIQUE ON CONFLICT REPLACE"
        + ","
        + "lpic varchar"
        + ","
        + "vurl varchar"
        + ","
        + "surl varchar"
        + ","
        + "vname varchar"
        + ","
        + "videoid varchar"
        + ","
        + "time varchar"
        +
        ")", fields = { "lpic", "vurl", "surl", "vname", "videoid", "time" }, id = "time", name = "GoodBean")
public class GoodBean implements CommonBean {

    public String lpic;
    public String vurl;
    public String surl;
    public String vname;
    public String videoid;
    public String time;

    @Override
    public String toString() {
        return "GoodBean [lpic=" + lpic + ", vurl=" + vurl + ", surl=" + surl + ", vname=" + vname + ", videoid="
                + videoid + ", time=" + time + "]";
    }

    @Override
    public String name() {
        return vname;
    }

    @Override
    public String picUrl() {
        return lpic;
    }

    @Override
    public String lastPlay() {
        return null;
    }

    @Override
    public int func() {
        return 0;
    }

    @Override
    public String showAllString() {
        return toString();
    }

    @Override
    public boolean isSingleMedia() {
        // Answers true. Comment, Drama, NearPerson, NetStoreBean, UserBean, UserDataBean and
        // VideoItemBean all answer false.
        return true;
    }

    @Override
    public String jumpUrl() {
        // Uses vurl, not surl. "v" gives "v&tv=1".
        return vurl + "&tv=1";
    }

    @Override
    public String update() {
        return null;
    }
}
