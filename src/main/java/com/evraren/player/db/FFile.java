/*
 * A File that also carries a playback position in milliseconds.
 */
package com.evraren.player.db;

import java.io.File;

public class FFile extends File {
	public long play_ms;

	public FFile(String path, long position) {
		super(path);
		play_ms = position;
	}

	public FFile(String path) {
		super(path);
	}
}
