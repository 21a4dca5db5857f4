/*
 * Handles player events while the PlayerStateMachine is in the full-screen pause state. play
 * resumes full-screen playback, rotating to portrait keeps the pause but in the small-screen pause
 * state, airone_play moves to airone play, and stop drops back to full-screen initial. The
 * remaining events return false without changing state.
 */
package com.evraren.player.play.impl;

import com.evraren.player.play.IPlayerState;
import com.evraren.player.play.PlayerStateMachine;

public class FullScreenPauseState implements IPlayerState {

	private PlayerStateMachine machine;

	public FullScreenPauseState(PlayerStateMachine machine) {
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

		machine.setCurrentState(machine.getSmallPause());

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
