/*
 * Handles player events while the PlayerStateMachine is in the airone pause state. play returns to
 * airone play, airone_stop moves to full-screen pause and stop moves to full-screen play. Each of
 * these returns true. Every other event returns false and leaves the current state unchanged.
 */
package com.evraren.player.play.impl;

import com.evraren.player.play.IPlayerState;
import com.evraren.player.play.PlayerStateMachine;

public class AirOnePauseState implements IPlayerState {

	private PlayerStateMachine machine;

	public AirOnePauseState(PlayerStateMachine machine) {
		this.machine = machine;
	}

	@Override
	public boolean play() {

		machine.setCurrentState(machine.getAironePlay());

		return true;
	}

	@Override
	public boolean pause() {

		return false;
	}

	@Override
	public boolean changOrientationToLand() {

		return false;
	}

	@Override
	public boolean changOrientationToPort() {

		return false;
	}

	@Override
	public boolean airone_play() {

		return false;
	}

	@Override
	public boolean airone_pause() {

		return false;
	}

	@Override
	public boolean airone_stop() {
		machine.setCurrentState(machine.getFullPause());

		return true;
	}

	@Override
	public boolean stop() {
		
		machine.setCurrentState(machine.getFullPlay());
		
		return true;
	}

}
