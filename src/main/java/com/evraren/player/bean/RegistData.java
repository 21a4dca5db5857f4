/*
 * Holds registration input as four public strings, all printed by toString.
 */
package com.evraren.player.bean;

public class RegistData {
	
	public String userid;			// 账号
	public String pwd;				// 密码
	public String nickname ;			
	public String gender;
	
	@Override
	public String toString() {
		return "RegistData [userid=" + userid + ", pwd=" + pwd + ", nickname="
				+ nickname + ", gender=" + gender + "]";
	}
	
	

}
