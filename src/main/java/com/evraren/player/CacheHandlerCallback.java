/*
 * One method taking a flag, an int and two objects, returning an object.
 */
package com.evraren.player;

public interface CacheHandlerCallback
{
	public Object action_handler_callback(int flag, int nLowarg, Object objLoarg, Object objHiarg);
}
