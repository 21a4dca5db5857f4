/*
 * Serializable row type for the FileData table, keyed by pid. A row inserted with an existing pid
 * replaces the earlier row.
 */
package com.evraren.player.db;

import com.evraren.player.util.Table;

import java.io.Serializable;

@Table(name = "FileData", fields = { "pid", "url", "scan_times", "type", "play_ms" }, id = "pid", csql = "CREATE TABLE "
		+ "FileData"
		+ "(pid varchar PRIMARY KEY ON CONFLICT REPLACE UNIQUE ON CONFLICT REPLACE,url varchar,scan_times int,type int,play_ms long)")
public class FileData implements Serializable {
	public static final int SCAN_TIMES_MAX = 3;

	private static final long serialVersionUID = -4937677281364671975L;
	public String pid;
	public String url;
	// Starts at 1 for each newly created record.
	public int scan_times = 1;
	public int type;
	public long play_ms;
}
