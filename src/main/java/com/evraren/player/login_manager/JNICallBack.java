/*
 * Callback that receives a requested url together with its resolved path object.
 */
package com.evraren.player.login_manager;

public interface JNICallBack {
	public void callback(Object url, Object path);
}
