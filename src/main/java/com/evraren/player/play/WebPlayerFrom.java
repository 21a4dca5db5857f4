/*
 * Names the sources a web player request can come from.
 */
package com.evraren.player.play;

/**
 * Web播放器数据来源
 */
public enum WebPlayerFrom {
    DETAIL,
    NOTIFICATION,
    COLUMN,
    FASTPLAY,
    NOTIFICATION_IN
}
