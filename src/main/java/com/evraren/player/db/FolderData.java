/*
 * Row type for the FolderData table, pairing a folder path with its pid key. A repeated pid
 * replaces the row.
 */
package com.evraren.player.db;

import com.evraren.player.util.Table;

@Table(name = "FolderData", fields = { "pid", "path" }, id = "pid", csql = "CREATE TABLE "
		+ "FolderData"
		+ "(pid varchar PRIMARY KEY ON CONFLICT REPLACE UNIQUE ON CONFLICT REPLACE,path varchar)")
public class FolderData {
	public String pid;
	public String path;
}
