package com.evraren.player.entity;

/**
 * timelen and btnply are strings while utp is an int, so compare them accordingly, e.g. "0" versus
 * 0.
 */
public class CommonInfo {
    public String name;
    public String pic1; // 竖图url(最大)
    public String pic2; // 横图url(缩略图)
    public String ourl;
    public String url;
    public String vgurl;
    public String xyzplayurl;
    public String btnply; // 按钮:0-IMG, 1-文字
    public String dfnt; // 文字
    public String weibourl; // h5 url
    public String timelen;// 视频时长，以秒为单位， 为0时显示直播标识
    public int utp;// 播放地址url类型 （0：直接播放已支持的协议）， （1：字母傻瓜）（2：通用地址）
}
