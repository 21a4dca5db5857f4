/*
 * Handles player events while the PlayerStateMachine is in the full-screen initial state. play
 * starts full-screen playback, rotating to portrait returns to the machine's initial state, and
 * airone_play moves to airone play. Each of these returns true. Every other event returns false
 * and changes nothing.
 */
package com.evraren.player.play.impl;

import com.evraren.player.play.IPlayerState;
import com.evraren.player.play.PlayerStateMachine;

public class FullScreenInitalState implements IPlayerState {

	private PlayerStateMachine machine;

	public FullScreenInitalState(PlayerStateMachine machine) {
		this.machine = machine;
	}

	@Override
	public boolean play() {

		machine.setCurrentState(machine.getFullPlay());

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

		machine.setCurrentState(machine.getInitial());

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

		return false;

	}

}
