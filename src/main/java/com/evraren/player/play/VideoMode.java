package com.evraren.player.play;

/**
 * 视频播放模式。
 * 
 */
public enum VideoMode {

    /**
     * getVideoMode in IPlayerAdapter returns one of these modes.
     */
    SERIES, // 视频专辑。如果点击一个视频，将在该视频的专辑中播放
    LIVE, // 直播
    SINGLE, // 单体视频
    SHORT,   //list里面的视频
    LOCAL, // 本地视频
    
    NETWORK
    
}
