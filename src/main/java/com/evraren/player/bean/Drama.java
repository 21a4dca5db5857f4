/*
 * Holds one drama entry as 19 string fields. The Table annotation stores it in the Drama table,
 * and CommonBean exposes it. name() and picUrl() return name and pic. jumpUrl builds its link from
 * durl alone, and the CommonBean answers for last play, function and update are fixed.
 */
package com.evraren.player.bean;

import com.evraren.player.util.Table;

/**
 * The annotation's id is pic, and fields lists the columns in declaration order. Each column is
 * varchar next to the SQLite _id key, which replaces an existing row on conflict.
 */
@Table(csql = "CREATE TABLE Drama(_id INTEGER PRIMARY KEY ON CONFLICT REPLACE UNIQUE ON CONFLICT REPLACE" + ","
        + "vip varchar" + "," + "dfnt varchar" + "," + "btndown varchar" + "," + "btnply varchar" + "," + "toply varchar"
        + "," + "ourl varchar" + "," + "weibourl varchar" + "," + "actor varchar" + "," + "from_site varchar" + ","
        + "quality varchar" + "," + "hd varchar" + "," + "pic varchar" + "," + "state varchar" + "," + "type varchar"
        + "," + "update_prefix varchar" + "," + "durl varchar" + "," + "url varchar" + "," + "curl varchar" + ","
        + "name varchar" +
        ")", fields = { "vip", "dfnt", "btndown", "btnply", "toply", "ourl", "weibourl", "actor", "from_site",
                "quality", "hd", "pic", "state", "type", "update_prefix", "durl", "url", "curl", "name" }, id = "pic", name = "Drama")
public class Drama implements CommonBean {
    public String vip;
    public String dfnt;
    public String btndown;
    public String btnply;
    public String toply;
    public String ourl;
    public String weibourl;
    public String actor;
    public String from_site;
    public String quality;
    public String hd;
    public String pic;
    public String state;
    public String type;
    public String update_prefix;
    public String durl;
    public String url;
    public String curl;
    public String name;

    @Override
    public String toString() {
        // update_prefix is printed under the label update.
        return "Drama [vip=" + vip + ", dfnt=" + dfnt + ", btndown=" + btndown + ", btnply=" + btnply + ", toply="
                + toply + ", ourl=" + ourl + ", weibourl=" + weibourl + ", actor=" + actor + ", from_site=" + from_site
                + ", quality=" + quality + ", hd=" + hd + ", pic=" + pic + ", state=" + state + ", type=" + type
                + ", update=" + update_prefix + ", durl=" + durl + ", url=" + url + ", curl=" + curl + ", name=" + name
                + "]";
    }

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
        // Always null, like update(). update_prefix is read only by toString.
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
        // Reports false, so a drama is not treated as a single media item.
        return false;
    }

    @Override
    public String jumpUrl() {
        // Uses durl, not url or curl. A durl of "d" gives "d&tv=1".
        return durl + "&tv=1";
    }

    @Override
    public String update() {
        return null;
    }

}
