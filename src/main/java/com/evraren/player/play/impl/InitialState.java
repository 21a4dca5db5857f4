/*
 * Handles player events while the PlayerStateMachine is in its initial state. play moves to
 * small-screen play and rotating to landscape moves to full-screen initial; both return true.
 * Every other event returns false, so the machine stays in this state.
 */
package com.evraren.player.play.impl;

import com.evraren.player.play.IPlayerState;
import com.evraren.player.play.PlayerStateMachine;

public class InitialState implements IPlayerState {

	private PlayerStateMachine machine;

	public InitialState(PlayerStateMachine machine) {
		this.machine = machine;
	}

	@Override
	public boolean play() {

		machine.setCurrentState(machine.getSmallPlay());

		return true;
	}

	@Override
	public boolean pause() {

		return false;
	}

	@Override
	public boolean changOrientationToLand() {

		machine.setCurrentState(machine.getFullInitial());

		return true;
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

		return false;
	}

	@Override
	public boolean stop() {

		return false;
	}

}
