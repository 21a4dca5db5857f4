/*
 * Wraps a source stream with a 16384-byte buffer: reads are served from the buffer, and the source
 * is read again only once the buffered bytes run out. When the source reaches its end, an
 * IOException is thrown instead of returning -1.
 */
package cn.drarorix.core.lib.adk;

import java.io.IOException;
import java.io.InputStream;

public class MyBufferedInputStream extends InputStream {
	private final static int BUFFER_LENGTH = 16384;
	
	private final byte buffer[];
	private final InputStream source;
	private int readPos;
	private int bufferedCount;
	
	public MyBufferedInputStream(InputStream input) {
		source = input;
		buffer = new byte[BUFFER_LENGTH];
		readPos = 0;
		bufferedCount = 0;
	}
	
	/**
	 * New bytes are appended after bufferedCount without moving unread bytes; both positions go
	 * back to zero only when every buffered byte has been read.
	 */
	private void fill() throws IOException {
		if(bufferedCount==BUFFER_LENGTH && readPos!=bufferedCount) {
			// buffer full with unread data, nothing to fill
		} else if(readPos>bufferedCount) {
			// inconsistent positions, leave the buffer untouched
		} else {
			if(readPos==bufferedCount) {
				readPos = 0;
				bufferedCount = 0;
			}
			int count = source.read(buffer, bufferedCount, BUFFER_LENGTH-bufferedCount);
			if(count<0) {
				throw new IOException("read error");
			}
			bufferedCount += count;
		}
	}
	
	public int read() throws IOException {
		if(readPos>=bufferedCount) {
			fill();
		}
		return buffer[readPos++] & 0xFF;
	}
	
	/**
	 * Returns only what is buffered after at most one fill: with 100 bytes buffered and readPos at
	 * 90, a request for 50 copies 10 and returns 10.
	 */
	public int read(byte[] buf, int offset, int count) throws IOException {
		if(readPos>=bufferedCount) {
			fill();
		}
		if(count>(bufferedCount-readPos)) {
			count = bufferedCount-readPos;
		}
		for (int i = 0; i < count; i++) {
			buf[offset+i] = buffer[readPos++];
		}
		return count;
	}
}
