/*
 * Returns a share implementation by index: 0 gives Sina Weibo, 1 gives Tencent Weibo, and any
 * other index gives null.
 */
package com.evraren.player.login_manager;

import com.evraren.player.sina.SinaWeibo;
import com.evraren.player.tencentweibo.TencentWeibo;

public class ShareUtil {
	
	public static ISNS getShareImp(int index) {
		ISNS isns = null;
		// 0: Sina Weibo, 1: Tencent Weibo
		switch (index) {
		case 0:
			isns = new SinaWeibo(null);
			break;
		case 1:
			isns = new TencentWeibo(null);
			break;
		default:
			break;
		}
		return isns;
	}
}
