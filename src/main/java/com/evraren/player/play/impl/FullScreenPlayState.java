/*
 * Handles player events while the PlayerStateMachine is in the full-screen play state. pause moves
 * to full-screen pause, rotating to portrait keeps playing in the small-screen play state,
 * airone_play moves to airone play, and stop goes to full-screen initial. The remaining events
 * return false and leave the state as it is.
 */
package com.evraren.player.play.impl;

import com.evraren.player.play.IPlayerState;
import com.evraren.player.play.PlayerStateMachine;

public class FullScreenPlayState implements IPlayerState {

	private PlayerStateMachine machine;

	public FullScreenPlayState(PlayerStateMachine machine) {
		this.machine = machine;
	}

	@Override
	public boolean play() {

		return false;
	}

	@Override
	public boolean pause() {

		machine.setCurrentState(machine.getFullPause());

		return true;
	}

	@Override
	public boolean changOrientationToLand() {

		return false;
	}

	@Override
	public boolean changOrientationToPort() {

		machine.setCurrentState(machine.getSmallPlay());

		return true;
	}

	@Override
	public boolean airone_play() {

		machine.setCurrentState(machine.getAironePlay());
		
		return true;
	}

	@Override
	public boolean airone_pause() {

		return false;
	}

	@Override
	public boolean airone_stop() {
		return false;
	}

	@Override
	public boolean stop() {

		machine.setCurrentState(machine.getFullInitial());

		return true;
	}

}
