/*
 * Keeps process-wide state: the list of storage roots and whether any AironeData rows exist. init
 * fills both; refreshSdcards rebuilds only the list. getSdcards builds that list from
 * SQLO.listfiles() plus the external storage directory.
 */
package com.evraren.player.message;

import android.os.Environment;

import com.evraren.player.db.AironeData;
import com.evraren.player.util.L;
import com.evraren.player.util.SQLO;

import java.util.Vector;

public class Fone {
	public static String i_world_url;
	public static String i_world_flag;
	public static boolean hasAironeData;
	public static Vector<String> sdcards = new Vector<String>();

	public static void init() {
		sdcards.clear();
		sdcards = getSdcards();
		
		hasAironeData = SQLO.getCount(AironeData.class)>0;
	}

	/**
	 * "/mnt/usb" gives "usb"; a path with no '/' comes back unchanged.
	 */
	public static String getSdcardName(String path) {
		int index = path.lastIndexOf('/');
		if (index > -1) {
			return path.substring(index + 1);
		}
		return path;
	}

	public static void refreshSdcards() {
		sdcards.clear();
		sdcards = getSdcards();
	}

	/**
	 * Splits the comma list and drops empty and duplicate entries, then appends the external
	 * storage root if it is absent; "/a,,/b,/a" gives [/a, /b, root].
	 */
	public static Vector<String> getSdcards() {
		Vector<String> cards = new Vector<String>();
		String files = SQLO.listfiles();
		if (files != null) {
			String[] paths = files.split(",");
			for (String path : paths) {
				if (path != null && path.length() > 0 && !cards.contains(path)) {
					cards.add(path);
				}
			}
		}
		String defpath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		if (!cards.contains(defpath)) {
			cards.add(defpath);
		}
		for (String card : cards) {
			L.i("java usb path:" + card);
		}
		return cards;
	}
}
