/*
 * Holds a user's seqid, nickname, picture, relship and zoneUrl. The Table annotation stores it,
 * and CommonBean exposes it with nickname as the name and upic as the picture.
 */
package com.evraren.player.bean;

import com.evraren.player.util.Table;

/**
 * The table is named FansBean, not after the class. seqid is the id, and every column is varchar.
 */
@Table(csql = "CREATE TABLE FansBean(_id INTEGER PRIMARY KEY ON CONFLICT REPLACE UNIQUE ON CONFLICT REPLACE" + ","
        + "seqid varchar" + "," + "nickname varchar" + "," + "upic varchar" + "," + "relship varchar" + ","
        + "zoneUrl varchar" +
        ")", fields = { "seqid", "nickname", "upic", "relship", "zoneUrl" }, id = "seqid", name = "FansBean")
public class UserBean implements CommonBean {
    public String seqid;
    public String nickname;
    public String upic;
    public String relship;
    public String zoneUrl;

    @Override
    public String toString() {
        return "UserBean [seqid=" + seqid + ", nickname=" + nickname + ", upic=" + upic + ", relship=" + relship
                + ", zoneUrl=" + zoneUrl + "]";
    }

    @Override
    public String name() {
        return nickname;
    }

    @Override
    public String picUrl() {
        return upic;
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
        return false;
    }

    @Override
    public String jumpUrl() {
        // zoneUrl "z" gives "z&tv=1".
        return zoneUrl + "&tv=1";
    }

    @Override
    public String update() {
        return null;
    }

}
