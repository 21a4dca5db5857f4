/*
 * Key-value store kept in the Settings table. setValue replaces whatever rows hold a key, and
 * getValue reads the value back. Both print any database exception and swallow it.
 */
package com.evraren.player.db;

import com.evraren.player.util.SQLO;
import com.evraren.player.util.Table;

@Table(name = "Settings", fields = { "pid", "key_str", "value_str" }, id = "pid", csql = "CREATE TABLE "
		+ "Settings"
		+ "(pid varchar PRIMARY KEY ON CONFLICT REPLACE UNIQUE ON CONFLICT REPLACE,key_str varchar,value_str varchar)")
public class Settings {
	public String pid;
	public String key_str;
	public String value_str;
	public static final String key_sdcard_count = "key_sdcard_count";
	public static final String key_time_last_scan = "time_last_scan";
	public static final String key_time_last_scan_folder = "time_last_scan_folder";
	public static final String key_time_scan_folder = "key_time_scan_folder";
	public static final String key_media_count = "key_media_count";
	public static final String key_time_first_use = "time_first_use";
	public static final String key_tvlist_path = "tvlist_path";

	// Returns the value_str of the row that selectById finds for the key, or null when no row is
	// found or the query throws.
	public static String getValue(String key) {
		Settings setting = null;
		try {
			setting = SQLO.selectById(Settings.class, "select * from Settings where key_str='"
					+ escape(key) + "'");
			if (setting != null) {
				return setting.value_str;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void setValue(String key, String value) {
		Settings setting = new Settings();
		setting.pid = SQLO.getSequence();
		setting.key_str = key;
		setting.value_str = value;
		try {
			// The new row gets a fresh pid and would otherwise sit beside the old one. Deleting by
			// key first leaves one row for the key after each successful setValue.
			SQLO.execute("delete from  Settings  where key_str='"
					+ escape(key) + "'");
			SQLO.insert(setting);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Doubles single quotes so the key cannot break out of the SQL string literal.
	private static String escape(String str) {
		return str == null ? null : str.replace("'", "''");
	}

}
