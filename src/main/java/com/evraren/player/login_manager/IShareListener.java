package com.evraren.player.login_manager;

public interface IShareListener {
	
	/**
	 * 分享返回码
	 * @param code 返回码
	 */
	public void onResponse(int code);
	
}
