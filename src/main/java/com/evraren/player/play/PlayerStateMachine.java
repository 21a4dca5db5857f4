/*
 * Runs the player as a state machine. Eight IPlayerState objects are built once, each given this
 * machine, and currentState points at one of them. Each public action forwards to currentState and
 * returns its boolean, so the effect of an action depends wholly on the current state. The getters
 * and setCurrentState let code move the machine between these shared instances.
 */
package com.evraren.player.play;

import com.evraren.player.play.impl.AirOnePauseState;
import com.evraren.player.play.impl.AirOnePlayState;
import com.evraren.player.play.impl.FullScreenInitalState;
import com.evraren.player.play.impl.FullScreenPauseState;
import com.evraren.player.play.impl.FullScreenPlayState;
import com.evraren.player.play.impl.InitialState;
import com.evraren.player.play.impl.SmallScreenPauseState;
import com.evraren.player.play.impl.SmallScreenPlayState;

public class  PlayerStateMachine   {
	
	/**
	 * Field initializers run in textual order, so each state is built while the machine is still
	 * under construction. At that moment currentState, declared further down, is still null.
	 */
	private IPlayerState initial = new InitialState(this);
	private IPlayerState smallPause = new SmallScreenPauseState(this);
	private IPlayerState smallPlay = new SmallScreenPlayState(this);
	private IPlayerState fullPlay = new FullScreenPlayState(this);
	private IPlayerState fullPause = new FullScreenPauseState(this);
	private IPlayerState aironePlay = new AirOnePlayState(this);
	private IPlayerState aironePause = new AirOnePauseState(this);
	private IPlayerState fullInitial = new FullScreenInitalState(this);
	
	
	
	
	public IPlayerState getFullInitial() {
		return fullInitial;
	}

	public void setFullInitial(IPlayerState fullInitial) {
		this.fullInitial = fullInitial;
	}

	public IPlayerState getInitial() {
		return initial;
	}

	/**
	 * Replacing initial after construction does not change currentState, which still holds the
	 * object it was first given.
	 */
	public void setInitial(IPlayerState initial) {
		this.initial = initial;
	}

	public IPlayerState getSmallPlay() {
		return smallPlay;
	}

	public void setSmallPlay(IPlayerState smallPlay) {
		this.smallPlay = smallPlay;
	}

	public IPlayerState getSmallPause() {
		return smallPause;
	}

	public void setSmallPause(IPlayerState smallPause) {
		this.smallPause = smallPause;
	}

	public IPlayerState getFullPlay() {
		return fullPlay;
	}

	public void setFullPlay(IPlayerState fullPlay) {
		this.fullPlay = fullPlay;
	}

	public IPlayerState getFullPause() {
		return fullPause;
	}

	public void setFullPause(IPlayerState fullPause) {
		this.fullPause = fullPause;
	}

	public IPlayerState getAironePlay() {
		return aironePlay;
	}

	public void setAironePlay(IPlayerState aironePlay) {
		this.aironePlay = aironePlay;
	}

	public IPlayerState getAironePause() {
		return aironePause;
	}

	public void setAironePause(IPlayerState aironePause) {
		this.aironePause = aironePause;
	}

	public IPlayerState getCurrentState() {
		return currentState;
	}

	/**
	 * Any IPlayerState is accepted, including null or an object that is not one of the eight held
	 * here.
	 */
	public void setCurrentState(IPlayerState currentState) {
		this.currentState = currentState;
	}

	/**
	 * initial is declared earlier, so it is already assigned here and the machine starts in
	 * InitialState.
	 */
	private IPlayerState currentState = initial; 
	
	
	
	

	
	
	public  boolean  play() {
		// If currentState has been set to null, this and every other delegating action throws
		// NullPointerException.
		return this.currentState.play();
		
	}
	
	
	public boolean  pause() {
		return this.currentState.pause();
	}
	
	
	public boolean stop() {
		return this.currentState.stop();
	}
	
	public  boolean changOrientationToLand() {
		return this.currentState.changOrientationToLand();
	}
	
	public  boolean changOrientationToPort() {
		return this.currentState.changOrientationToPort();
	}
	
	public boolean airone_play() {
		return this.currentState.airone_play();
	}
	
	public boolean airone_pause() {
		return this.currentState.airone_pause();
	}
	
	
	public boolean airone_stop() {
		return this.currentState.airone_stop();
	}
	
	
	

}
