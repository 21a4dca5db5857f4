/*
 * Row type for the AironeData table. The @Table annotation maps the listed fields to columns, and
 * a row inserted with an existing pid replaces the old one.
 */
package com.evraren.player.db;

import com.evraren.player.util.Table;

@Table(name = "AironeData", fields = { "pid", "url", "play_ms", "type", "name" }, id = "pid", csql = "CREATE TABLE "
		+ "AironeData"
		+ "(pid varchar PRIMARY KEY ON CONFLICT REPLACE UNIQUE ON CONFLICT REPLACE,url varchar,play_ms long,type int,name varchar)")
public class AironeData {
	public static final int TYPE_VIDEO = 0;
	public static final int TYPE_AUDIO = 1;
	public static final int TYPE_PIC = 2;
	public String pid;
	public String url;
	public long play_ms;
	public int type;

	public String name;
	
	// This field is not in the annotation's fields list, so the table has no column for it.
	public boolean isChecked;
}
