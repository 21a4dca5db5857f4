package com.evraren.player.activity;

/**
 * BaseActivity calls push in onCreate and pop in onDestroy.
 */
public interface Stackable {

	/**
	 * To insert the new activity.
	 */
	public void push();

	/**
	 * To remove the old activity.
	 */
	public void pop();

}
