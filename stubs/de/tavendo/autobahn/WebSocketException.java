package de.tavendo.autobahn;

/**
 * Stand-in for the Autobahn WebSocket library: a connection that could not be set up.
 */
public class WebSocketException extends Exception {
	public WebSocketException(String message) {
		super(message);
	}
}
