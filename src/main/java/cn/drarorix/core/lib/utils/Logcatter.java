package cn.drarorix.core.lib.utils;

import cn.drarorix.core.lib.base.TransHandler;

/**
 * Holds the handler log reports would go through; stopLogging detaches it, so nothing is
 * reported after the server closes.
 */
public class Logcatter {

	private TransHandler handler;

	public Logcatter(TransHandler handler) {
		this.handler = handler;
	}

	public void stopLogging() {
		handler = null;
	}
}
