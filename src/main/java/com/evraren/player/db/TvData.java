/*
 * Row type for the TvData table, holding a name and a path per pid. A repeated pid replaces the
 * row.
 */
package com.evraren.player.db;

import com.evraren.player.util.Table;

@Table(name = "TvData", fields = { "pid", "path", "name" }, id = "pid", csql = "CREATE TABLE "
		+ "TvData"
		+ "(pid varchar PRIMARY KEY ON CONFLICT REPLACE UNIQUE ON CONFLICT REPLACE,path varchar,name varchar)")
public class TvData {
	public String pid;
	public String path;
	public String name;

}
