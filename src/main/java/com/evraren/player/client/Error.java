package com.evraren.player.client;

/**
 * Why a request brought no reply: a network failure (no connection, timeout, I/O error), or a
 * reply that was not a readable answer (HTTP status other than 200, or XML that does not map).
 */
public class Error {

	private final int status;

	private final String reason;

	private final boolean networkError;

	public Error(int status, String reason, boolean networkError) {
		this.status = status;
		this.reason = reason;
		this.networkError = networkError;
	}

	public int getStatus() {
		return status;
	}

	public String getReason() {
		return reason;
	}

	public boolean isNetworkError() {
		return networkError;
	}

	@Override
	public String toString() {
		return "Error [status=" + status + ", reason=" + reason + ", networkError=" + networkError + "]";
	}
}
