/*
 * Process-wide holder for the P2P service and the client IP. It also maps the native decoder
 * support level to a video format and to the live-stream quality flag that RequestDataStatusInfo
 * reads.
 */
package com.letv.sdk.onehundredtv.video.play.dao;

import com.letv.pp.service.LeService;
import com.letv.sdk.onehundredtv.video.play.bean.IP;
import com.media.NativeInfos;

public class LetvApplication {

    private static LetvApplication instance;
    private LeService p2pService = null;
    private IP ip;

    public static LetvApplication getInstance() {
        // Created lazily on first call; later calls return the same object.
        return instance == null ? (instance = new LetvApplication()) : instance;
    }

    /**
     * 获取P2P服务
     */
    public LeService getP2pService() {
        return p2pService;
    }

    /**
     * 设置P2P服务
     */
    public void setP2pService(LeService p2pService) {
        this.p2pService = p2pService;
    }

    /**
     * 获取ip
     */
    public IP getIp() {
        return ip;
    }

    /**
     * 设置ip
     */
    public void setIp(IP ip) {
        this.ip = ip;
    }

    /**
     * 获取videoFormat
     */
    public String getVideoFormat() {
        // Level 0, or no VFP/NEON support, gives "mp4" before the switch; levels 1 and 2 give
        // "ios" and any other level "mp4".
        int sl = NativeInfos.getSupportLevel();
        if (0 == sl || !NativeInfos.ifSupportVfpOrNeon()) {
            return "mp4";
        }
        switch (sl) {
        case 1:
            return "ios";
        case 2:
            return "ios";
        default:
            return "mp4";
        }
    }

    /**
     * Returns true for level 0, for missing VFP/NEON, or for level 1; level 2 and any other level
     * leave it false.
     */
    public boolean isLiveUrl_350() {
        boolean b = false;
        int sl = NativeInfos.getSupportLevel();
        if (0 != sl && NativeInfos.ifSupportVfpOrNeon()) {
            switch (sl) {
            case 1:
                b = true;
                break;
            case 2:
                b = false;
                break;
            }
        } else {
            b = true;
        }
        return b;
    }

}
