/*
 * Handles player events while the PlayerStateMachine is in the small-screen play state. pause
 * moves to small-screen pause, rotating to landscape continues in full-screen play, and stop
 * returns to the initial state. Every other event returns false and leaves the state unchanged.
 */
package com.evraren.player.play.impl;

import com.evraren.player.play.IPlayerState;
import com.evraren.player.play.PlayerStateMachine;

public class SmallScreenPlayState implements IPlayerState {

	private PlayerStateMachine machine;

	public SmallScreenPlayState(PlayerStateMachine machine) {
		this.machine = machine;
	}

	@Override
	public boolean play() {

		return false;
	}

	@Override
	public boolean pause() {

		machine.setCurrentState(machine.getSmallPause());

		return true;
	}

	@Override
	public boolean changOrientationToLand() {

		machine.setCurrentState(machine.getFullPlay());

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

		machine.setCurrentState(machine.getInitial());

		return true;
	}

}
