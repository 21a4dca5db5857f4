/*
 * Handles player events while the PlayerStateMachine is in the airone play state. pause moves to
 * airone pause, airone_stop moves to full-screen pause and stop moves to full-screen play.
 * airone_play and airone_pause return true without moving the machine. play and both orientation
 * changes return false.
 */
package com.evraren.player.play.impl;

import com.evraren.player.play.IPlayerState;
import com.evraren.player.play.PlayerStateMachine;

public class AirOnePlayState implements IPlayerState {

	private PlayerStateMachine machine;

	public AirOnePlayState(PlayerStateMachine machine) {

		this.machine = machine;

	}

	@Override
	public boolean play() {

		return false;
	}

	@Override
	public boolean pause() {

		machine.setCurrentState(machine.getAironePause());

		return true;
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

		return true;
	}

	/**
	 * Returns true but stays in this state; only pause() moves the machine to the airone pause
	 * state.
	 */
	@Override
	public boolean airone_pause() {

		return true;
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
