package com.evraren.player.login_manager;

/**
 * A platform that can be shared to once it holds an authorization.
 */
public interface IShare {

	public boolean isAuthExist();
}
