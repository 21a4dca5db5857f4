/*
 * Holds the fields of one account binding as public strings; toString lists every field except
 * unionid.
 */
package com.evraren.player.bean;

public class BindData {
	public String sid;
	public String fp;
	public String tx;
	public String nickname;
	public String access_token;    
	public String expiresin;       
	public String expirestime;
	public String unionid;
	@Override
	public String toString() {
		return "BindData [sid=" + sid + ", fp=" + fp + ", tx=" + tx
				+ ", nickname=" + nickname + ", access_token=" + access_token
				+ ", expiresin=" + expiresin + ", expirestime=" + expirestime
				+ "]";
	}
	
}
