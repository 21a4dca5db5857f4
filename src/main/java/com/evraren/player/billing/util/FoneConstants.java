/*
 * Shared constants for the billing code: one broadcast action string, network-type codes, APN name
 * strings, message codes, and string and int codes for purchase sources, actions and page kinds.
 * Only app_ID is mutable; every other member is a compile-time constant.
 */
package com.evraren.player.billing.util;

/**
 * Fone 网络常量类
 */
public class FoneConstants {

    /**
     * Mutable static with no final modifier, so any code can overwrite it at run time, and every
     * reader sees the latest write.
     */
    public static String app_ID = "";
    
    
    /**
     * Action string used to tag fee-result intents; senders and receivers must use the same value
     * to match.
     */
    public static final String FEERESULT_ACTION = "com.evraren.livechannel.feeResult";
    
    // 网络相关
    public static final int NO_NET_TYPE = 0;            //无网络连接状态
    public static final int NET_WIFI_TYPE = 1;          //WIFI
    public static final int NET_YIDONG_WAP_TYPE = 2;    //移动wap
    public static final int NET_LIANTONG_WAP_TYPE = 3;  //联通wap
    public static final int NET_DIANXIN_WAP_TYPE = 4;   //电信wap
    /**
     * Shares the value 1 with NET_WIFI_TYPE, so an int check alone cannot tell these two constants
     * apart.
     */
    public static final int NORMALLY_CONNECT_TYPE = 1;  //正常连接状态
    
    /**
     * Lowercase APN names, so compare them against an APN string in the same case.
     */
    public static final String CMWAP = "cmwap";
    public static final String UNIWAP = "uniwap";
    public static final String CTWAP = "ctwap";
    public static final String WAP_3G = "3gwap";

    //消息接收
    public static final int FEE_NOTIFY_REQUEST_SUCCESS = 10002;
    public static final int BUY_PACKAGE_VB_PAY_FAILD = 1001;
    public static final int BUY_PACKAGE_PAY_SUCCESS = 1002;
    public static final int WEIXIN_PAY_SUCCESS = 1003;
    
    //购买VIP或金币来源;
    public static final String FROM_PHOTO_REGIST = "1";
    /**
     * The FROM_ codes and the FEE_FROM_ codes below reuse some of the same strings ("4" through
     * "7"), so a bare value does not show which set it came from.
     */
    public static final String FROM_CHARGE_VB = "2";
    public static final String FROM_BE_VIP = "3";
    public static final String FROM_VIP_FILM = "4";
    public static final String FROM_VIP_CHANNEL = "5";
    public static final String FROM_VIP_PAGE_BUTTON = "6";
    public static final String FROM_OTHER = "7";
    
    public static final String FEE_FROM_FAST_PLAY = "1";
    public static final String FEE_FROM_BE_VIP = "4";
    public static final String FEE_FROM_SEARCH = "5";
    public static final String FEE_FROM_VIP_PREFECTURE = "6";
    public static final String FEE_FROM_PUSH = "7";
    public static final String FEE_FROM_ACTIVITY = "8";
    
    //电影
    public static final int DO_VIP_ACTION = 1;
    public static final int DO_CHARGE_ACTION = 2;
    /**
     * The value 3 is skipped, and 1, 2 and 4 are distinct bits, so these codes can also be tested
     * as flags.
     */
    public static final int DO_BUY_VIDEO_ACTION = 4;
    
    //计费分界面
    public static final String FEE_PAGE_WEBVIEW = "1";
    public static final String FEE_PAGE_XML = "2";
    
    /**
     * The values 1 and 2 match DO_VIP_ACTION and DO_CHARGE_ACTION.
     */
    public static final int FORMATE_VIP_TYPE = 1;
    public static final int FORMATE_CHARGE_TYPE = 2;
}
