/*
 * Keeps one shared offset in seconds between the local clock and the server clock, so server time
 * can be estimated locally.
 */
package com.letv.sdk.onehundredtv.video.play.bean;

import com.letv.http.bean.LetvBaseBean;

/**
 * 用于存储服务器与客户端时间的差值，便于同步时间
 */
public class TimestampBean implements LetvBaseBean {

    private static final TimestampBean tm = new TimestampBean();
    private int offset; // 偏移量

    private TimestampBean() {
    }

    public static TimestampBean getTm() {
        return tm;
    }

    public void updateTimestamp(int serverTimestamp) {
        // Example: local clock 1000 s and server 990 s give an offset of 10; at local 1005,
        // getCurServerTime returns 995.
        offset = (int) ((System.currentTimeMillis() / 1000) - serverTimestamp);
    }

    public int getCurServerTime() {
        return (int) ((System.currentTimeMillis() / 1000) - offset);
    }

}
