/*
 * Holds one login result: LoginParser fills the platform id, token, expiry, seqid, nickname,
 * avatar, type and account, or only errorCode on an error reply.
 */
package com.evraren.player.login_manager;

public class User {
	public String thirdPlatformID;	//第三方平台ID
	public String sns_id;	//第三方ID
	public int sns_type;	//第三方类型
	public String accountNum;
	public String nickName;
	public String[] selectionFilmUrl;
	public String errorCode;
	public String supportNum;
	public String attentionNum;
	public String access_token;
	public String head_pic;
	public String type;
	public String seqidNum;
	public String expires_in;
	public String payTime;
	
	
}
