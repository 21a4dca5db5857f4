/*
 * Handles player events while the PlayerStateMachine is in the small-screen pause state. play
 * resumes in small-screen play, rotating to landscape keeps the pause in full-screen pause, and
 * stop returns to the initial state. Every other event returns false without a state change.
 */
package com.evraren.player.play.impl;

import com.evraren.player.play.IPlayerState;
import com.evraren.player.play.PlayerStateMachine;

public class SmallScreenPauseState implements IPlayerState {

	private PlayerStateMachine machine;

	public SmallScreenPauseState(PlayerStateMachine machine) {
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

		machine.setCurrentState(machine.getFullPause());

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
