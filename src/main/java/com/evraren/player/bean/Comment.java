/*
 * Holds one comment record with its links, picture, text, time and type. The Table annotation
 * stores it in the Comment table, and CommonBean exposes it with vname as the name and vpic as the
 * picture. The annotation's fields list names all 13 string fields in declaration order, and its
 * id is ctime, which is also the key compareTo orders by.
 */
package com.evraren.player.bean;

import com.evraren.player.util.Table;

/**
 * In SQLite, ON CONFLICT REPLACE on the _id key makes an insert with an existing _id replace the
 * old row. Every other column is varchar.
 */
@Table(csql = "CREATE TABLE Comment(_id INTEGER PRIMARY KEY ON CONFLICT REPLACE UNIQUE ON CONFLICT REPLACE" + ","
        + "dcurl varchar" + "," + "surl varchar" + "," + "hpurl varchar" + "," + "hpturl varchar" + "," + "vurl varchar"
        + "," + "vpic varchar" + "," + "content varchar" + "," + "ctime varchar" + "," + "videoid varchar" + ","
        + "pid varchar" + "," + "vname varchar" + "," + "count varchar" + "," + "ctype varchar" +
        ")", fields = { "dcurl", "surl", "hpurl", "hpturl", "vurl", "vpic", "content", "ctime", "videoid", "pid",
                "vname", "count", "ctype" }, id = "ctime", name = "Comment")
public class Comment implements CommonBean, Comparable<Comment> {
    public String dcurl;
    public String surl;
    public String hpurl;
    public String hpturl;
    public String vurl;
    public String vpic;
    public String content;
    public String ctime;
    public String videoid;
    public String pid;
    public String vname;
    public String count;
    public String ctype;

    @Override
    public String toString() {
        // ctype is printed under the label type.
        return "Comment [dcurl=" + dcurl + ", surl=" + surl + ", hpurl=" + hpurl + ", hpturl=" + hpturl + ", vurl="
                + vurl + ", vpic=" + vpic + ", content=" + content + ", ctime=" + ctime + ", videoid=" + videoid
                + ", pid=" + pid + ", vname=" + vname + ", count=" + count + ", type=" + ctype + "]";
    }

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
        // There is no last-play or update value, and func is 0.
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
        // Appends the literal &tv=1 to vurl. "v?id=1" gives "v?id=1&tv=1", and a null vurl gives
        // "null&tv=1".
        return vurl + "&tv=1";
    }

    @Override
    public String update() {
        return null;
    }

    @Override
    public int compareTo(Comment another) {
        // Compares the times as text with String.compareTo, so "9" sorts after "10".
        return this.ctime.compareTo(another.ctime);
    }

}
