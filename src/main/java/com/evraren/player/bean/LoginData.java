/*
 * Holds login input and the issued token fields as public strings; toString lists every field
 * except unionid, including pwd and access_token.
 */
package com.evraren.player.bean;

public class LoginData {
	public String sid;
	public String fp;
	public String tx;
	public String nickname;
	public String userid;			// 账号
	public String pwd;				// 密码
	public String access_token;     // 颁发的token 
	public String expiresin;        // Access Token 的有效期 
	public String expirestime;      // token 过期/失效 的时间
	public String unionid;
	@Override
	public String toString() {
		return "LoginData [sid=" + sid + ", fp=" + fp + ", tx=" + tx
				+ ", nickname=" + nickname + ", userid=" + userid + ", pwd="
				+ pwd + ", access_token=" + access_token + ", expiresin="
				+ expiresin + ", expirestime=" + expirestime + "]";
	}
	
}
