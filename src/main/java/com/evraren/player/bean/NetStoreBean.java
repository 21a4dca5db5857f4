/*
 * Holds one stored video entry, which the Table annotation keeps in the NetStore table. Every
 * field but func has a getter and a setter. func is set by the one-argument constructor or
 * directly. As a CommonBean it reports tp as the last play, udate as the update and func as the
 * function, and jumpUrl picks its link by func.
 */
package com.evraren.player.bean;

import com.evraren.player.util.Table;

/**
 * The table name NetStore differs from the class name. vip, hd and func are integer columns
 * matching the int fields, and the rest are varchar. fields follows declaration order, and the id
 * is name.
 */
@Table(csql = "CREATE TABLE NetStore(_id INTEGER PRIMARY KEY ON CONFLICT REPLACE UNIQUE ON CONFLICT REPLACE" + ","
        + "name varchar" + ","
        + "udate varchar" + ","
        + "from_site varchar" + ","
        + "quality varchar" + ","
        + "actor varchar" + ","
        + "rurl varchar" + ","
        + "durl varchar" + ","
        + "pic varchar" + ","
        + "type varchar" + ","
        + "tp varchar" + ","
        + "url varchar" + ","
        + "vip integer" + ","
        + "hd integer" + ","
        + "func integer" +
        ")", fields = { "name", "udate", "from_site", "quality", "actor", "rurl", "durl", "pic", "type", "tp", "url",
        "vip", "hd", "func" }, id = "name", name = "NetStore")
public class NetStoreBean implements CommonBean {

    public String name;// 视频名称
    public String udate;// 更新集数（最新某一集）
    public String from_site;// 播放源（如优酷、搜狐）
    public String quality;// 画质（如高清）
    public String actor;// 演员(如单独（篮球）)
    public String rurl;// 页面链接（如风云由篮球才有）
    public String durl;// mdata链接
    public String pic;// 图片链接
    public String type;// 板块（如电影）
    // Returned by lastPlay().
    public String tp;
    public String url;// 有微视访问入口
    public int vip;// 是否vip 0不是，1是
    public int hd;// 是否高清 0不是，1是
    public int func;// 页面

    // Leaves func at 0, so jumpUrl uses durl.
    public NetStoreBean(){}
    public NetStoreBean(int func){
        this.func = func;
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUdate() {
        return udate;
    }

    public void setUdate(String udate) {
        this.udate = udate;
    }

    // The getter and setter are named from, while the field and column are from_site.
    public String getFrom() {
        return from_site;
    }

    public void setFrom(String from) {
        this.from_site = from;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getRurl() {
        return rurl;
    }

    public void setRurl(String rurl) {
        this.rurl = rurl;
    }

    public String getDurl() {
        return durl;
    }

    public void setDurl(String durl) {
        this.durl = durl;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTp() {
        return tp;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getHd() {
        return hd;
    }

    public void setHd(int hd) {
        this.hd = hd;
    }

    @Override
    public String toString() {
        return "NetStoreBean [name=" + name + ", udate=" + udate + ", from=" + from_site + ", quality=" + quality
                + ", actor=" + actor + ", rurl=" + rurl + ", durl=" + durl + ", pic=" + pic + ", type=" + type + ", tp="
                + tp + ", url=" + url + ", vip=" + vip + ", hd=" + hd + ", func=" + func + "]";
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
        return tp;
    }

    @Override
    public int func() {
        return func;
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
        // func 2 takes url, and any other value takes durl. func 2 with url "u" gives "u&tv=1",
        // and func 0 with durl "d" gives "d&tv=1".
        return (func == 2 ? url : durl) + "&tv=1";
    }

    @Override
    public String update() {
        // Returns the stored udate instead of null, so callers of update() get this bean's update
        // text.
        return udate;
    }

}
