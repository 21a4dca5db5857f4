/*
 * Abstract link that reports whether it is connected, can be closed, and exposes the input and
 * output byte streams that carry its data.
 */
package cn.drarorix.core.lib.adk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class Connection {
	public abstract boolean isConnected();
	public abstract void close() throws IOException;
	public abstract InputStream getInputStream();
	public abstract OutputStream getOutputStream();
}
