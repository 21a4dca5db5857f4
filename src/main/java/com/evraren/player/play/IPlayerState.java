/*
 * The actions a player state handles; each returns a boolean that PlayerStateMachine passes
 * straight back.
 */
package com.evraren.player.play;

public interface IPlayerState {
	
	public boolean play();
	public boolean pause();
	public boolean stop();
	public boolean changOrientationToLand();
	public  boolean changOrientationToPort();
	public boolean airone_play();
	public boolean airone_pause();
	public boolean airone_stop();

}
