package de.tavendo.autobahn;

/**
 * Stand-in for the Autobahn WebSocket library's event handler; its calls come on the main thread.
 */
public class WebSocketHandler {
	public void onOpen() {
	}

	public void onClose(int code, String reason) {
	}

	public void onTextMessage(String payload) {
	}

	public void onRawTextMessage(byte[] payload) {
	}

	public void onBinaryMessage(byte[] payload) {
	}
}
