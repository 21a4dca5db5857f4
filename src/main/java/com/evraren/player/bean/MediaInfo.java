/*
 * Describes one playback request: a url or fragment list, start position, type, live flag, and
 * title and icon. toString prints only url, the two positions and type.
 */
package com.evraren.player.bean;

import java.util.ArrayList;

public class MediaInfo {

    public long lDuration;
    public String url;
    /**
     * FormAironeRecordList fills this with a record's saved play_ms.
     */
    public long long_pos;
    public float float_pos;
    public int type;
    public ArrayList<FragBean> urllist;
    public boolean livestream = false;

    public long llistStartPos;//第一个播放的文件的位置
    public int listStartIndex;//第一个播放的文件的在列表中的位置
    public int[] indexs;// 无序文件播放标记

    public String sPlayTitle;
    public String sPlayIcon;

    @Override
    public String toString() {
        return "MediaInfo [url=" + url + ", long_pos=" + long_pos + ", float_pos=" + float_pos + ", type=" + type + "]";
    }
}
