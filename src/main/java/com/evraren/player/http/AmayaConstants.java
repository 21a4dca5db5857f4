/*
 * Holds the request addresses for the player's HTTP and WebSocket services. Each is one base
 * address plus a path ending in "?", so callers append query parameters directly. The like and
 * comment constants resolve to the same path, and the collection list uses a different path prefix
 * from the rest.
 */
package com.evraren.player.http;

public class AmayaConstants {

    public static final String AMAYA_BASE_URL = "http://v.player.example/";

    /**
     * 获取websocket的URL
     */
    public static final String AMAYA_WS_URL = AMAYA_BASE_URL + "vi/player/wsurl?";

    /**
     * 获取网络热点事件的URL
     */
    public static final String AMAYA_HOTEVENT_URL =AMAYA_BASE_URL + "vi/player/hotevent?";

    /**
     * 点击tv节目单,发送请求到分析服务
     */
    public static final String AMAYA_CHASELS_URL =AMAYA_BASE_URL + "vi/player/chasels?";

    /**
     * 看视频查看粉丝
     */
    public static final String AMAYA_FANS_URL =AMAYA_BASE_URL + "vi/player/getusers?";

    /**
     * 附近人查找好友
     */
    public static final String AMAYA_NEARPERSON_URL =AMAYA_BASE_URL + "vi/player/nearperson?";

    /**
     * 收藏列表
     */
    public static final String AMAYA_COLLECT_URL =AMAYA_BASE_URL + "venus-interface/player/collectionls?";

    /**
     * 心情点赞
     */
    public static final String AMAYA_GOOD_URL =AMAYA_BASE_URL + "vi/player/timezone?";

    /**
     * 好友logo数据接口
     */
    public static final String AMAYA_FRIENDLOGO_URL= AMAYA_BASE_URL + "vi/player/friendlogo?";


    /**
     * 评论信息获取接口
     */
    public static final String AMAYA_COMMENT_URL= AMAYA_BASE_URL + "vi/player/timezone?";

}
