/*
 * The static fields hold the current account's login data that SelfInfoRequest.appadd reads, while
 * viptype, isBind and state are per-instance fields.
 */
package com.evraren.player.login_manager;

public class SnsSdkAccountInfo {
	public static String thirdPlatformID; //第三方平台ID
	public static String nickname; //第三方昵称
	public static String avatar;  //第三方头像地址
	public static int type;
	public int viptype;
	public static String actName;  //本地账号登录名
	public static String password;  //本地账号登录密码
	public int isBind;
	public static String access_token;  //平台认证令牌，与用户的授权相对应
	public static String expiresIn;    //第三方access_token 的有效时长
	public static String seqid;
	public int state;
}
